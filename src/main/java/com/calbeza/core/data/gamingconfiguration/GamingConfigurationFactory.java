/*
 * Produces a GamingConfigurationRepositoryImpl from a RequestExecutor and a JsonSerializer, each
 * obtained from its own injected provider. get() reads both providers each time and passes them to
 * newInstance, which constructs a new repository. The create methods build the factory from ready
 * Provider objects or from DelegateProviders that are wrapped first.
 */
package com.calbeza.core.data.gamingconfiguration;

import dagger.internal.Provider;
import di.ProviderUtils;

import com.calbeza.core.network.JsonSerializer;
import com.calbeza.core.network.RequestExecutor;

import inject.DelegateProvider;

public final class GamingConfigurationFactory implements Provider<GamingConfigurationRepositoryImpl> {
    private final Provider<RequestExecutor> networkConfigProvider;
    private final Provider<JsonSerializer> networkProvider;

    public GamingConfigurationFactory(Provider<RequestExecutor> networkConfigProvider, Provider<JsonSerializer> networkProvider) {
        this.networkConfigProvider = networkConfigProvider;
        this.networkProvider = networkProvider;
    }

    @Override
    public GamingConfigurationRepositoryImpl get() {
        // The executor is requested before the serializer, matching the constructor's argument
        // order.
        return newInstance(this.networkConfigProvider.get(), this.networkProvider.get());
    }

    public static GamingConfigurationFactory create(Provider<RequestExecutor> networkConfigProvider, Provider<JsonSerializer> networkProvider) {
        return new GamingConfigurationFactory(networkConfigProvider, networkProvider);
    }

    /**
     * Wrapping happens once here, so later get() calls go through the wrapped providers directly.
     */
    public static GamingConfigurationFactory createFromInjectProviders(DelegateProvider<RequestExecutor> networkConfigProvider, DelegateProvider<JsonSerializer> networkProvider) {
        return new GamingConfigurationFactory(ProviderUtils.wrap(networkConfigProvider), ProviderUtils.wrap(networkProvider));
    }

    /**
     * Returns a new repository per call; nothing is cached in this factory.
     */
    public static GamingConfigurationRepositoryImpl newInstance(RequestExecutor networkConfig, JsonSerializer network) {
        return new GamingConfigurationRepositoryImpl(networkConfig, network);
    }
}
