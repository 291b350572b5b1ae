/*
 * Builds a RemoteConfig by taking a JsonSerializer from its one injected provider and passing it
 * to the FirebaseConfigFactory singleton. get() asks that provider again on every call, so whether
 * serializers are shared depends on the wrapped provider.
 */
package com.calbeza.core.data.config;

import inject.DelegateProvider;

import com.calbeza.core.network.JsonSerializer;

import dagger.internal.Provider;
import di.ProviderUtils;
import config2.RemoteConfig;

public final class ConfigProviderFactory implements Provider<RemoteConfig> {
    private final Provider<JsonSerializer> networkProvider;

    public ConfigProviderFactory(Provider<JsonSerializer> networkProvider) {
        this.networkProvider = networkProvider;
    }

    @Override
    public RemoteConfig get() {
        return newInstance(this.networkProvider.get());
    }

    public static ConfigProviderFactory create(Provider<JsonSerializer> networkProvider) {
        return new ConfigProviderFactory(networkProvider);
    }

    /**
     * Accepts a DelegateProvider instead; ProviderUtils.wrap adapts it to the Provider type the
     * constructor takes.
     */
    public static ConfigProviderFactory createFromInjectProvider(DelegateProvider<JsonSerializer> networkProvider) {
        return new ConfigProviderFactory(ProviderUtils.wrap(networkProvider));
    }

    /**
     * Usable directly when a serializer is already at hand, with no provider involved.
     */
    public static RemoteConfig newInstance(JsonSerializer network) {
        return FirebaseConfigFactory.INSTANCE.createFirebaseConfig(network);
    }
}
