/*
 * Dagger-style provider producing a SportsSessionSyncRepository from a RequestExecutor. The
 * factory keeps one dagger.internal.Provider, whichever static creator built it, and every get
 * call fetches an executor from it and constructs a new repository through newInstance.
 */
package com.calbeza.sportsdatamodule.sportssession;

import com.calbeza.core.network.RequestExecutor;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SportsSessionFactory implements Provider {
    private final Provider<RequestExecutor> networkClientProvider;

    public SportsSessionFactory(Provider<RequestExecutor> networkClientProvider) {
        this.networkClientProvider = networkClientProvider;
    }

    public static SportsSessionFactory create(Provider<RequestExecutor> networkClientProvider) {
        return new SportsSessionFactory(networkClientProvider);
    }

    /**
     * Same as create, after passing the javax.inject.Provider argument through Providers.asDaggerProvider.
     */
    public static SportsSessionFactory createFromLazy(javax.inject.Provider<RequestExecutor> networkClientProvider) {
        return new SportsSessionFactory(Providers.asDaggerProvider(networkClientProvider));
    }

    /**
     * Builds the repository from an executor already in hand, with no provider involved; get
     * routes through here.
     */
    public static SportsSessionSyncRepository newInstance(RequestExecutor requestExecutor) {
        return new SportsSessionSyncRepository(requestExecutor);
    }

    @Override
    public SportsSessionSyncRepository get() {
        return newInstance(this.networkClientProvider.get());
    }
}
