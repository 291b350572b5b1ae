package com.calbeza.cardstack;

import config2.RemoteConfig;
import injector.FieldInjector;
import provision.InstanceProvider;
import provision.ProviderAdapters;
import supply.InstanceSource;

/**
 * Fills ConfigCard.remoteConfig from an InstanceProvider.
 */
public final class ConfigCardFieldInjector implements FieldInjector<ConfigCard> {
    private final InstanceProvider<RemoteConfig> provider;

    public ConfigCardFieldInjector(InstanceProvider<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static FieldInjector<ConfigCard> create(InstanceProvider<RemoteConfig> provider) {
        return new ConfigCardFieldInjector(provider);
    }

    /**
     * Adapts an InstanceSource so both factory paths build the same injector.
     */
    public static FieldInjector<ConfigCard> createFromFactory(InstanceSource<RemoteConfig> delegateProvider) {
        return new ConfigCardFieldInjector(ProviderAdapters.adapt(delegateProvider));
    }

    /**
     * Assigns the field directly, bypassing any provider.
     */
    public static void injectRemoteConfig(ConfigCard instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    /**
     * provider.get() is called on every injection, not once per injector.
     */
    public final void injectFields(ConfigCard instance) {
        instance.remoteConfig = this.provider.get();
    }

    /**
     * Throws ClassCastException unless instance is a ConfigCard.
     */
    public final void injectAny(Object instance) {
        injectFields((ConfigCard) instance);
    }
}
