/*
 * Sets the card visibility tracker on an InstantGamesCard, taking a tracker from a Dagger provider
 * on each injection. The static factories accept either a Dagger provider or a javax.inject
 * provider, converting the latter with Providers.asDaggerProvider. setGameCardVisibilityService
 * writes a given tracker directly with no provider involved.
 */
package com.calbeza.cardstack;

import com.calbeza.gamecardvisibility.CardVisibilityTracker;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GamecardVisibilityInjector implements MembersInjector<InstantGamesCard> {
    /**
     * Queried once per injection; whether each call yields a new tracker depends on how the
     * provider is bound.
     */
    private final Provider<CardVisibilityTracker> provider;

    public GamecardVisibilityInjector(Provider<CardVisibilityTracker> provider) {
        this.provider = provider;
    }

    public static MembersInjector<InstantGamesCard> create(Provider<CardVisibilityTracker> provider) {
        return new GamecardVisibilityInjector(provider);
    }

    public static MembersInjector<InstantGamesCard> createFromProvider(javax.inject.Provider<CardVisibilityTracker> provider) {
        return new GamecardVisibilityInjector(Providers.asDaggerProvider(provider));
    }

    /**
     * Skips the provider, for callers that already hold a tracker.
     */
    public static void setGameCardVisibilityService(InstantGamesCard instance, CardVisibilityTracker service) {
        instance.gameCardVisibilityService = service;
    }

    public final void injectInstance(InstantGamesCard instance) {
        // Overwrites any tracker already set on the instance.
        instance.gameCardVisibilityService = provider.get();
    }

    /**
     * The MembersInjector entry point; it does the same as injectInstance.
     */
    public final void injectMembers(InstantGamesCard instance) {
        injectInstance(instance);
    }
}
