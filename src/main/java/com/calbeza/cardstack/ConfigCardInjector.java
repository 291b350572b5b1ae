package com.calbeza.cardstack;

/**
 * Single-method contract for injecting into a ConfigCard.
 */
public interface ConfigCardInjector {

    void inject(ConfigCard card);
}
