package com.calbeza.cardstack;

import com.calbeza.gamecardvisibility.GameCardVisibility;

import injector.FieldInjector;
import provision.InstanceProvider;
import provision.ProviderAdapters;
import supply.InstanceSource;

/**
 * Fills HorseRacePopupCard.gameCardVisibility from an InstanceProvider.
 */
public final class HorseRacePopupCardFieldInjector implements FieldInjector<HorseRacePopupCard> {
    private final InstanceProvider<GameCardVisibility> provider;

    public HorseRacePopupCardFieldInjector(InstanceProvider<GameCardVisibility> provider) {
        this.provider = provider;
    }

    public static FieldInjector<HorseRacePopupCard> create(InstanceProvider<GameCardVisibility> provider) {
        return new HorseRacePopupCardFieldInjector(provider);
    }

    /**
     * Adapts an InstanceSource so both factory paths build the same injector.
     */
    public static FieldInjector<HorseRacePopupCard> createFromFactory(InstanceSource<GameCardVisibility> delegateProvider) {
        return new HorseRacePopupCardFieldInjector(ProviderAdapters.adapt(delegateProvider));
    }

    /**
     * Assigns the field directly, bypassing any provider.
     */
    public static void injectGameCardVisibility(HorseRacePopupCard instance, GameCardVisibility gameCardVisibility) {
        instance.gameCardVisibility = gameCardVisibility;
    }

    /**
     * provider.get() is called on every injection, so each card gets whatever the provider returns
     * at that moment.
     */
    public final void injectFields(HorseRacePopupCard instance) {
        instance.gameCardVisibility = this.provider.get();
    }

    /**
     * Throws ClassCastException unless instance is a HorseRacePopupCard.
     */
    public final void injectAny(Object instance) {
        injectFields((HorseRacePopupCard) instance);
    }
}
