/*
 * A Dagger members injector that fills CardStack.remoteConfig from a provider. Both static
 * factories end in the same constructor. injectMembers asks the provider for a value on every
 * call, so how many RemoteConfig instances exist depends on how the provider is bound.
 */
package com.calbeza.cardstack;

import config2.RemoteConfig;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CardStackMembersInjector implements MembersInjector<CardStack> {
    private final Provider<RemoteConfig> remoteConfigProvider;

    public CardStackMembersInjector(Provider<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static MembersInjector<CardStack> create(Provider<RemoteConfig> provider) {
        return new CardStackMembersInjector(provider);
    }

    /**
     * Wraps a javax.inject provider with Providers.asDaggerProvider so it fits the Dagger-typed
     * field.
     */
    public static MembersInjector<CardStack> createFromProvider(javax.inject.Provider<RemoteConfig> delegateProvider) {
        return new CardStackMembersInjector(Providers.asDaggerProvider(delegateProvider));
    }

    public static void injectRemoteConfig(CardStack cardStack, RemoteConfig remoteConfig) {
        cardStack.remoteConfig = remoteConfig;
    }

    public final void injectMembers(CardStack instance) {
        injectRemoteConfig(instance, this.remoteConfigProvider.get());
    }

    /**
     * An untyped entry point that casts to CardStack. Any other object throws ClassCastException.
     */
    public final void d(Object instance) {
        injectMembers((CardStack) instance);
    }
}
