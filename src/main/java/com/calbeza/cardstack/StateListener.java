/*
 * Declares a single callback, inject, which receives the InstantGamesCard whose members are to be
 * set.
 */
package com.calbeza.cardstack;

public interface StateListener {
    public void inject(InstantGamesCard owner);
}
