/*
 * Injects a CardVisibilityTracker into the gameCardVisibilityService field of a PopupCardView.
 * injectMembers pulls the tracker from the stored provider each time, while
 * injectCardVisibilityTracker assigns a tracker supplied by the caller. create and
 * createFromFactory build the same injector, and the latter first converts a javax provider
 * through Providers.asDaggerProvider.
 */
package com.calbeza.cardstack;

import com.calbeza.gamecardvisibility.CardVisibilityTracker;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Fills PopupCardView.gameCardVisibility from a provider.
 */
public final class HorseRacePopupCardFieldInjector implements MembersInjector<PopupCardView> {
    private final Provider<CardVisibilityTracker> provider;

    public HorseRacePopupCardFieldInjector(Provider<CardVisibilityTracker> provider) {
        this.provider = provider;
    }

    public static MembersInjector<PopupCardView> create(Provider<CardVisibilityTracker> provider) {
        return new HorseRacePopupCardFieldInjector(provider);
    }

    /**
     * Adapts a javax provider so both factory paths build the same injector.
     */
    public static MembersInjector<PopupCardView> createFromFactory(javax.inject.Provider<CardVisibilityTracker> delegateProvider) {
        return new HorseRacePopupCardFieldInjector(Providers.asDaggerProvider(delegateProvider));
    }

    /**
     * Writes the same field that injectMembers sets, so if both run, the value from whichever ran
     * last remains.
     */
    public static void injectCardVisibilityTracker(PopupCardView instance, CardVisibilityTracker gameCardVisibility) {
        instance.gameCardVisibilityService = gameCardVisibility;
    }

    public final void injectMembers(PopupCardView instance) {
        // The provider is queried again on every injection rather than cached in this injector.
        instance.gameCardVisibilityService = this.provider.get();
    }

    /**
     * Throws ClassCastException unless instance is a PopupCardView.
     */
    public final void injectAny(Object instance) {
        injectMembers((PopupCardView) instance);
    }
}
