/*
 * Sets the remoteConfig field of a WebGameView. injectMembers reads the value from the stored
 * Dagger provider, while the static injectRemoteConfig assigns a value from the caller and never
 * touches the provider. create takes a Dagger provider as it is, and createFromFactory converts a
 * javax provider first, so both return the same injector type.
 */
package com.calbeza.cardstack;

import config2.RemoteConfig;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Fills WebGameView.remoteConfig from a provider.
 */
public final class ConfigCardFieldInjector implements MembersInjector<WebGameView> {
    private final Provider<RemoteConfig> provider;

    public ConfigCardFieldInjector(Provider<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static MembersInjector<WebGameView> create(Provider<RemoteConfig> provider) {
        return new ConfigCardFieldInjector(provider);
    }

    /**
     * Adapts a javax provider so both factory paths build the same injector.
     */
    public static MembersInjector<WebGameView> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider) {
        return new ConfigCardFieldInjector(Providers.asDaggerProvider(delegateProvider));
    }

    public static void injectRemoteConfig(WebGameView instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public final void injectMembers(WebGameView instance) {
        // provider.get() runs on each call, so every injected view gets whatever the provider
        // returns at that moment.
        instance.remoteConfig = this.provider.get();
    }

    /**
     * Throws ClassCastException unless instance is a WebGameView.
     */
    public final void injectAny(Object instance) {
        injectMembers((WebGameView) instance);
    }
}
