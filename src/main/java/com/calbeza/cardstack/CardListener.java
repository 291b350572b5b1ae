package com.calbeza.cardstack;

/**
 * Injects a WebGameView; the view component implements it, and InjectedTileView calls it while the
 * view is constructed.
 */
public interface CardListener {
    void inject(WebGameView webGameView);
}
