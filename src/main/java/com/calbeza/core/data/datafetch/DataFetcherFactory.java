/*
 * Builds a TopicDataFetchRepositoryImpl from a SubscriptionClient and a StemRegistry, each
 * supplied by its own provider. get() fetches both values on every call and forwards them to
 * newInstance, which calls the repository constructor. Instance sharing is decided by the
 * providers, not by this factory.
 */
package com.calbeza.core.data.datafetch;

import renronia.StemRegistry;
import renronia.SubscriptionClient;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;

public final class DataFetcherFactory implements Provider<TopicDataFetchRepositoryImpl> {
    private final Provider<SubscriptionClient> fetcherProvider;
    private final Provider<StemRegistry> pageStateProvider;

    public DataFetcherFactory(Provider<SubscriptionClient> fetcherProvider, Provider<StemRegistry> pageStateProvider) {
        this.fetcherProvider = fetcherProvider;
        this.pageStateProvider = pageStateProvider;
    }

    @Override
    public TopicDataFetchRepositoryImpl get() {
        // The client is fetched before the registry; if fetching the client throws, the registry
        // provider is never asked.
        return newInstance(this.fetcherProvider.get(), this.pageStateProvider.get());
    }

    public static DataFetcherFactory create(Provider<SubscriptionClient> fetcherProvider, Provider<StemRegistry> pageStateProvider) {
        return new DataFetcherFactory(fetcherProvider, pageStateProvider);
    }

    /**
     * Both DelegateProviders are wrapped in place, keeping the client-then-registry order the
     * constructor expects.
     */
    public static DataFetcherFactory createFromInjectProviders(DelegateProvider<SubscriptionClient> fetcherProvider, DelegateProvider<StemRegistry> pageStateProvider) {
        return new DataFetcherFactory(ProviderUtils.wrap(fetcherProvider), ProviderUtils.wrap(pageStateProvider));
    }

    /**
     * Parameter order follows the repository constructor, client first.
     */
    public static TopicDataFetchRepositoryImpl newInstance(SubscriptionClient fetcher, StemRegistry pageState) {
        return new TopicDataFetchRepositoryImpl(fetcher, pageState);
    }
}
