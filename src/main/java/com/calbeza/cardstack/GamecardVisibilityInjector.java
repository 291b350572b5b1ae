package com.calbeza.cardstack;

import com.calbeza.gamecardvisibility.CardVisibilityTracker;

/**
 * Member injector that fills InstantGamesCard.gameCardVisibilityService from a provider.
 */
public final class GamecardVisibilityInjector implements N4.a_2<InstantGamesCard> {
    private final Y4.c_2<CardVisibilityTracker> provider;

    public GamecardVisibilityInjector(Y4.c_2<CardVisibilityTracker> provider) {
        this.provider = provider;
    }

    public static N4.a_2<InstantGamesCard> create(Y4.c_2<CardVisibilityTracker> provider) {
        return new GamecardVisibilityInjector(provider);
    }

    public static N4.a_2<InstantGamesCard> createFromProvider(Z4.a_2<CardVisibilityTracker> provider) {
        return new GamecardVisibilityInjector(Y4.d_2.a(provider));
    }

    /**
     * Sets the field directly from a tracker the caller already holds, without the provider.
     */
    public static void setGameCardVisibilityService(InstantGamesCard instance, CardVisibilityTracker service) {
        instance.gameCardVisibilityService = service;
    }

    /**
     * Calls get() on each injection, so every instance receives whatever the provider returns at
     * that moment.
     */
    public final void injectInstance(InstantGamesCard instance) {
        instance.gameCardVisibilityService = provider.get();
    }

    /**
     * Untyped entry point. Anything other than an InstantGamesCard throws ClassCastException.
     */
    public final void e(Object instance) {
        injectInstance((InstantGamesCard) instance);
    }
}
