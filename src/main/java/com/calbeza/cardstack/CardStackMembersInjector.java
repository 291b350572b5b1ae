package com.calbeza.cardstack;

import config2.RemoteConfig;

/**
 * Fills in CardStack's remoteConfig field. The provider is asked for a value on each injection,
 * not once at creation.
 */
public final class CardStackMembersInjector implements N4.a_2<CardStack> {
    private final Y4.c_2<RemoteConfig> remoteConfigProvider;

    public CardStackMembersInjector(Y4.c_2<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static N4.a_2<CardStack> create(Y4.c_2<RemoteConfig> provider) {
        return new CardStackMembersInjector(provider);
    }

    /**
     * Wraps the given provider before storing it. The instance produced has the same behaviour as
     * one from create.
     */
    public static N4.a_2<CardStack> createFromProvider(Z4.a_2<RemoteConfig> delegateProvider) {
        return new CardStackMembersInjector(Y4.d_2.a(delegateProvider));
    }

    public static void injectRemoteConfig(CardStack cardStack, RemoteConfig remoteConfig) {
        cardStack.remoteConfig = remoteConfig;
    }

    public final void injectMembers(CardStack instance) {
        injectRemoteConfig(instance, this.remoteConfigProvider.get());
    }

    /**
     * Untyped entry point. A non-CardStack argument fails at the cast.
     */
    public final void d(Object instance) {
        injectMembers((CardStack) instance);
    }
}
