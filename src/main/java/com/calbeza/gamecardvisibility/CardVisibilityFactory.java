/*
 * Dagger Provider that yields CardVisibilityTrackerImpl objects. The factory itself is a lazily
 * built singleton held in InstanceHolder. Each get, newInstance or newCardVisibility call builds a
 * new tracker rather than reusing one.
 */
package com.calbeza.gamecardvisibility;

import dagger.internal.Provider;

public final class CardVisibilityFactory implements Provider {

    /**
     * The holder class is loaded only on the first getInstance call, which creates the one shared
     * factory.
     */
    public static final class InstanceHolder {
        static final CardVisibilityFactory instance = new CardVisibilityFactory();

        private InstanceHolder() {
        }
    }

    public static CardVisibilityFactory getInstance() {
        return InstanceHolder.instance;
    }

    public static CardVisibilityTrackerImpl newInstance() {
        return new CardVisibilityTrackerImpl();
    }

    public final CardVisibilityTrackerImpl newCardVisibility() {
        return new CardVisibilityTrackerImpl();
    }

    @Override
    public final Object get() {
        return new CardVisibilityTrackerImpl();
    }
}
