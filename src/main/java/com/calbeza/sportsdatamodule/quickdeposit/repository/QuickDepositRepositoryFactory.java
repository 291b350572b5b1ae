package com.calbeza.sportsdatamodule.quickdeposit.repository;

import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGateway;

import Y4.c_2;
import Y4.d_2;

/**
 * Factory for DepositInformationRepositoryImpl. The gateway is taken from apiProvider only when
 * get() runs.
 */
public final class QuickDepositRepositoryFactory implements c_2 {
    private final c_2<QuickDepositApiGateway> apiProvider;

    public QuickDepositRepositoryFactory(c_2<QuickDepositApiGateway> apiProvider) {
        this.apiProvider = apiProvider;
    }

    public static QuickDepositRepositoryFactory create(c_2<QuickDepositApiGateway> apiProvider) {
        return new QuickDepositRepositoryFactory(apiProvider);
    }

    /**
     * Passes the Z4.a_2 argument through d_2.a to get the c_2 type the constructor requires.
     */
    public static QuickDepositRepositoryFactory createFromLazy(Z4.a_2<QuickDepositApiGateway> apiProvider) {
        return new QuickDepositRepositoryFactory(d_2.a(apiProvider));
    }

    public static DepositInformationRepositoryImpl newInstance(QuickDepositApiGateway quickDepositApiGateway) {
        return new DepositInformationRepositoryImpl(quickDepositApiGateway);
    }

    /**
     * Returns a new repository on every call.
     */
    @Override
    public DepositInformationRepositoryImpl get() {
        return newInstance(this.apiProvider.get());
    }
}
