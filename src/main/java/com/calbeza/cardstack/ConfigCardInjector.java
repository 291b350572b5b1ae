package com.calbeza.cardstack;

/**
 * Single-method contract for injecting into a WebGameView.
 */
public interface ConfigCardInjector {

    void inject(WebGameView card);
}
