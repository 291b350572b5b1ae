/*
 * Builds an ImageLoaderImpl from a RequestExecutor and a Logger, each supplied by its own
 * provider. get() reads both providers on every call and passes them to newInstance, which
 * constructs a new loader. The static create methods build the factory from Provider objects or
 * from DelegateProviders that are wrapped first.
 */
package com.calbeza.core.data.util;

import com.calbeza.core.network.RequestExecutor;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;
import logging.Logger;

public final class UtilNetworkFactory implements Provider<ImageLoaderImpl> {
    private final Provider<RequestExecutor> networkConfigProvider;
    private final Provider<Logger> sessionProvider;

    public UtilNetworkFactory(Provider<RequestExecutor> networkConfigProvider, Provider<Logger> sessionProvider) {
        this.networkConfigProvider = networkConfigProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public ImageLoaderImpl get() {
        // The executor provider is asked before the logger provider, in the constructor's argument
        // order.
        return newInstance(this.networkConfigProvider.get(), this.sessionProvider.get());
    }

    public static UtilNetworkFactory create(Provider<RequestExecutor> networkConfigProvider, Provider<Logger> sessionProvider) {
        return new UtilNetworkFactory(networkConfigProvider, sessionProvider);
    }

    /**
     * Both DelegateProviders are wrapped here, keeping the executor-then-logger order.
     */
    public static UtilNetworkFactory createFromInjectProviders(DelegateProvider<RequestExecutor> networkConfigProvider, DelegateProvider<Logger> sessionProvider) {
        return new UtilNetworkFactory(ProviderUtils.wrap(networkConfigProvider), ProviderUtils.wrap(sessionProvider));
    }

    /**
     * Usable without any provider when both dependencies are already at hand; a new loader is
     * returned each time.
     */
    public static ImageLoaderImpl newInstance(RequestExecutor networkConfig, Logger session) {
        return new ImageLoaderImpl(networkConfig, session);
    }
}
