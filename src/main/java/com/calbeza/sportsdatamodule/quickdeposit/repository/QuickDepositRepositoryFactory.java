/*
 * Dagger-style provider that builds a DepositInformationRepositoryImpl around a
 * QuickDepositApiGateway. create takes a dagger.internal.Provider directly and createFromLazy
 * adapts a javax.inject one first; either way get asks the stored provider for a gateway and
 * passes it to newInstance, yielding a new repository per call.
 */
package com.calbeza.sportsdatamodule.quickdeposit.repository;

import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGateway;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class QuickDepositRepositoryFactory implements Provider {
    private final Provider<QuickDepositApiGateway> apiProvider;

    public QuickDepositRepositoryFactory(Provider<QuickDepositApiGateway> apiProvider) {
        this.apiProvider = apiProvider;
    }

    public static QuickDepositRepositoryFactory create(Provider<QuickDepositApiGateway> apiProvider) {
        return new QuickDepositRepositoryFactory(apiProvider);
    }

    /**
     * Passes the javax.inject.Provider argument through Providers.asDaggerProvider to get the Provider type the constructor requires.
     */
    public static QuickDepositRepositoryFactory createFromLazy(javax.inject.Provider<QuickDepositApiGateway> apiProvider) {
        return new QuickDepositRepositoryFactory(Providers.asDaggerProvider(apiProvider));
    }

    /**
     * Takes a ready gateway and needs no provider, so it can also be called without a factory
     * instance.
     */
    public static DepositInformationRepositoryImpl newInstance(QuickDepositApiGateway quickDepositApiGateway) {
        return new DepositInformationRepositoryImpl(quickDepositApiGateway);
    }

    @Override
    public DepositInformationRepositoryImpl get() {
        return newInstance(this.apiProvider.get());
    }
}
