/*
 * Dagger-style provider for QuickDepositApiGatewayImpl. Both static creators yield a factory
 * holding two dagger.internal.Provider fields; createFromLazy only adapts javax.inject providers
 * first. Each get pulls a RequestExecutor and a JsonSerializer from those providers and hands them
 * to newInstance, which constructs a new gateway every time.
 */
package com.calbeza.sportsdatamodule.quickdeposit.data.api;

import com.calbeza.core.network.JsonSerializer;
import com.calbeza.core.network.RequestExecutor;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ApiServiceFactory implements Provider {
    private final Provider<RequestExecutor> networkClientProvider;
    /**
     * Supplies the JsonSerializer that becomes the gateway's second constructor argument.
     */
    private final Provider<JsonSerializer> sessionProvider;

    public ApiServiceFactory(Provider<RequestExecutor> networkClientProvider, Provider<JsonSerializer> sessionProvider) {
        this.networkClientProvider = networkClientProvider;
        this.sessionProvider = sessionProvider;
    }

    public static ApiServiceFactory create(Provider<RequestExecutor> networkClientProvider, Provider<JsonSerializer> sessionProvider) {
        return new ApiServiceFactory(networkClientProvider, sessionProvider);
    }

    /**
     * Passes each javax.inject.Provider through Providers.asDaggerProvider so this path stores the same field type as create.
     */
    public static ApiServiceFactory createFromLazy(javax.inject.Provider<RequestExecutor> networkClientProvider, javax.inject.Provider<JsonSerializer> sessionProvider) {
        return new ApiServiceFactory(Providers.asDaggerProvider(networkClientProvider), Providers.asDaggerProvider(sessionProvider));
    }

    /**
     * Builds the gateway directly from ready instances without touching any stored provider; get
     * delegates here.
     */
    public static QuickDepositApiGatewayImpl newInstance(RequestExecutor requestExecutor, JsonSerializer jsonSerializer) {
        return new QuickDepositApiGatewayImpl(requestExecutor, jsonSerializer);
    }

    @Override
    public QuickDepositApiGatewayImpl get() {
        // The executor is requested before the serializer, and each provider is queried again on
        // every call.
        return newInstance(this.networkClientProvider.get(), this.sessionProvider.get());
    }
}
