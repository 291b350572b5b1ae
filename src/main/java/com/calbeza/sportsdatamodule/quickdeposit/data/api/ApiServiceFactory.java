package com.calbeza.sportsdatamodule.quickdeposit.data.api;

import com.calbeza.core.network.JsonSerializer;
import com.calbeza.core.network.RequestExecutor;

/**
 * Factory for QuickDepositApiGatewayImpl. Both dependencies are read from their fields only when
 * get() runs, not at construction.
 */
public final class ApiServiceFactory implements Y4.c_2 {
    private final Y4.c_2<RequestExecutor> networkClientProvider;
    private final Y4.c_2<JsonSerializer> sessionProvider;

    public ApiServiceFactory(Y4.c_2<RequestExecutor> networkClientProvider, Y4.c_2<JsonSerializer> sessionProvider) {
        this.networkClientProvider = networkClientProvider;
        this.sessionProvider = sessionProvider;
    }

    public static ApiServiceFactory create(Y4.c_2<RequestExecutor> networkClientProvider, Y4.c_2<JsonSerializer> sessionProvider) {
        return new ApiServiceFactory(networkClientProvider, sessionProvider);
    }

    /**
     * Passes each Z4.a_2 through Y4.d_2.a so this path stores the same field type as create.
     */
    public static ApiServiceFactory createFromLazy(Z4.a_2<RequestExecutor> networkClientProvider, Z4.a_2<JsonSerializer> sessionProvider) {
        return new ApiServiceFactory(Y4.d_2.a(networkClientProvider), Y4.d_2.a(sessionProvider));
    }

    /**
     * Lets callers build a gateway directly from ready instances, without a factory.
     */
    public static QuickDepositApiGatewayImpl newInstance(RequestExecutor requestExecutor, JsonSerializer jsonSerializer) {
        return new QuickDepositApiGatewayImpl(requestExecutor, jsonSerializer);
    }

    /**
     * Each call builds a new gateway. No instance is kept between calls.
     */
    @Override
    public QuickDepositApiGatewayImpl get() {
        return newInstance(this.networkClientProvider.get(), this.sessionProvider.get());
    }
}
