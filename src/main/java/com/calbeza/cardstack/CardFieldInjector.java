/*
 * Sets the remoteConfig field of a WebViewCard in one of two ways: injectMembers reads the value
 * from a Dagger provider on each call, and the static injectRemoteConfig assigns it directly. Both
 * factory methods end in the same constructor, but createFromFactory first wraps a javax provider
 * with Providers.asDaggerProvider.
 */
package com.calbeza.cardstack;

import config2.RemoteConfig;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Fills WebViewCard.remoteConfig from a provider.
 */
public final class CardFieldInjector implements MembersInjector<WebViewCard> {
    private final Provider<RemoteConfig> provider;

    public CardFieldInjector(Provider<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static MembersInjector<WebViewCard> create(Provider<RemoteConfig> provider) {
        return new CardFieldInjector(provider);
    }

    /**
     * Adapts a javax provider so both factory paths build the same injector.
     */
    public static MembersInjector<WebViewCard> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider) {
        return new CardFieldInjector(Providers.asDaggerProvider(delegateProvider));
    }

    public static void injectRemoteConfig(WebViewCard instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public final void injectMembers(WebViewCard instance) {
        // provider.get() runs on every call, so whether cards share one RemoteConfig depends on
        // what the provider returns.
        instance.remoteConfig = this.provider.get();
    }

    public final void injectAny(Object instance) {
        // A non-WebViewCard argument throws ClassCastException before any field is written.
        injectMembers((WebViewCard) instance);
    }
}
