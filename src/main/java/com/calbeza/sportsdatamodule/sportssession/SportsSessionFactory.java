package com.calbeza.sportsdatamodule.sportssession;

import com.calbeza.core.network.RequestExecutor;

import Y4.c_2;
import Y4.d_2;

/**
 * Factory for SportsSessionSyncRepository. The RequestExecutor is fetched on each get(), not
 * captured at construction.
 */
public final class SportsSessionFactory implements c_2 {
    private final c_2<RequestExecutor> networkClientProvider;

    public SportsSessionFactory(c_2<RequestExecutor> networkClientProvider) {
        this.networkClientProvider = networkClientProvider;
    }

    public static SportsSessionFactory create(c_2<RequestExecutor> networkClientProvider) {
        return new SportsSessionFactory(networkClientProvider);
    }

    /**
     * Same as create, after passing the Z4.a_2 argument through d_2.a.
     */
    public static SportsSessionFactory createFromLazy(Z4.a_2<RequestExecutor> networkClientProvider) {
        return new SportsSessionFactory(d_2.a(networkClientProvider));
    }

    public static SportsSessionSyncRepository newInstance(RequestExecutor requestExecutor) {
        return new SportsSessionSyncRepository(requestExecutor);
    }

    /**
     * Each call returns a separate repository instance.
     */
    @Override
    public SportsSessionSyncRepository get() {
        return newInstance(this.networkClientProvider.get());
    }
}
