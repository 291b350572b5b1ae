/*
 * Assembles a LanguageResourceLoaderImpl from a LanguageResourceLocalDataStore, a JsonSerializer
 * and a RequestExecutor, each from its own provider. get() pulls all three on every call and hands
 * them to newInstance in that order. The store parameter is typed as the interface, so whichever
 * implementation the provider returns is accepted. The static create methods build the factory
 * from Provider objects or from DelegateProviders that are wrapped first.
 */
package com.calbeza.core.data.language;

import com.calbeza.core.network.JsonSerializer;
import com.calbeza.core.network.RequestExecutor;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;

public final class LanguageFactory implements Provider<LanguageResourceLoaderImpl> {
    /**
     * Typed as the store interface rather than its implementation, so the binding decides which
     * store the loader receives.
     */
    private final Provider<LanguageResourceLocalDataStore> languageProvider;
    private final Provider<JsonSerializer> networkProvider;
    private final Provider<RequestExecutor> networkConfigProvider;

    public LanguageFactory(Provider<LanguageResourceLocalDataStore> languageProvider, Provider<JsonSerializer> networkProvider, Provider<RequestExecutor> networkConfigProvider) {
        this.languageProvider = languageProvider;
        this.networkProvider = networkProvider;
        this.networkConfigProvider = networkConfigProvider;
    }

    @Override
    public LanguageResourceLoaderImpl get() {
        // Argument order is store, serializer, executor; swapping the last two would not compile,
        // because their types differ.
        return newInstance(this.languageProvider.get(), this.networkProvider.get(), this.networkConfigProvider.get());
    }

    public static LanguageFactory create(Provider<LanguageResourceLocalDataStore> languageProvider, Provider<JsonSerializer> networkProvider, Provider<RequestExecutor> networkConfigProvider) {
        return new LanguageFactory(languageProvider, networkProvider, networkConfigProvider);
    }

    /**
     * Wraps the three DelegateProviders one by one in the same order the constructor expects.
     */
    public static LanguageFactory createFromInjectProviders(DelegateProvider<LanguageResourceLocalDataStore> languageProvider, DelegateProvider<JsonSerializer> networkProvider, DelegateProvider<RequestExecutor> networkConfigProvider) {
        return new LanguageFactory(ProviderUtils.wrap(languageProvider), ProviderUtils.wrap(networkProvider), ProviderUtils.wrap(networkConfigProvider));
    }

    /**
     * Always constructs a new loader from the given values.
     */
    public static LanguageResourceLoaderImpl newInstance(LanguageResourceLocalDataStore language, JsonSerializer network, RequestExecutor networkConfig) {
        return new LanguageResourceLoaderImpl(language, network, networkConfig);
    }
}
