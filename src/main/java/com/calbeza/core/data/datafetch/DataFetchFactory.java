/*
 * Builds a TopicSubscriptionAdapter around a TopicSubscriptionManager taken from one injected
 * provider. get() queries that provider each time it is called and wraps the result in a new
 * adapter. The static methods let callers build either the factory or the adapter directly.
 */
package com.calbeza.core.data.datafetch;

import com.calbeza.gen6.data.TopicSubscriptionManager;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;

public final class DataFetchFactory implements Provider<TopicSubscriptionAdapter> {
    private final Provider<TopicSubscriptionManager> dataSourceProvider;

    public DataFetchFactory(Provider<TopicSubscriptionManager> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public TopicSubscriptionAdapter get() {
        // A new adapter is made per call, even if the provider hands back the same manager.
        return newInstance(this.dataSourceProvider.get());
    }

    public static DataFetchFactory create(Provider<TopicSubscriptionManager> dataSourceProvider) {
        return new DataFetchFactory(dataSourceProvider);
    }

    /**
     * Wraps a DelegateProvider so it fits the Provider-typed constructor.
     */
    public static DataFetchFactory createFromInjectProvider(DelegateProvider<TopicSubscriptionManager> dataSourceProvider) {
        return new DataFetchFactory(ProviderUtils.wrap(dataSourceProvider));
    }

    public static TopicSubscriptionAdapter newInstance(TopicSubscriptionManager dataSource) {
        return new TopicSubscriptionAdapter(dataSource);
    }
}
