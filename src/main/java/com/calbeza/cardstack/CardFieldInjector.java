package com.calbeza.cardstack;

import config2.RemoteConfig;
import injector.FieldInjector;
import provision.InstanceProvider;
import provision.ProviderAdapters;
import supply.InstanceSource;

/**
 * Fills WebViewCard.remoteConfig from an InstanceProvider.
 */
public final class CardFieldInjector implements FieldInjector<WebViewCard> {
    private final InstanceProvider<RemoteConfig> provider;

    public CardFieldInjector(InstanceProvider<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static FieldInjector<WebViewCard> create(InstanceProvider<RemoteConfig> provider) {
        return new CardFieldInjector(provider);
    }

    /**
     * Adapts an InstanceSource so both factory paths build the same injector.
     */
    public static FieldInjector<WebViewCard> createFromFactory(InstanceSource<RemoteConfig> delegateProvider) {
        return new CardFieldInjector(ProviderAdapters.adapt(delegateProvider));
    }

    /**
     * Assigns the field directly, bypassing any provider.
     */
    public static void injectRemoteConfig(WebViewCard instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    /**
     * provider.get() is called on every injection, not once per injector.
     */
    public final void injectFields(WebViewCard instance) {
        instance.remoteConfig = this.provider.get();
    }

    /**
     * Throws ClassCastException unless instance is a WebViewCard.
     */
    public final void injectAny(Object instance) {
        injectFields((WebViewCard) instance);
    }
}
