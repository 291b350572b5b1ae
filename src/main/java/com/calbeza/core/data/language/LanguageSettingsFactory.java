/*
 * Builds a LanguageResourceRepositoryImpl from a LanguageResourceLocalDataStore and a RefreshTask,
 * each taken from an injected provider. get() asks both providers on every call and passes their
 * results to newInstance, which constructs a new repository. The create methods return a factory
 * built from ready providers or from wrapped DelegateProviders.
 */
package com.calbeza.core.data.language;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;
import app.config2.RefreshTask;

public final class LanguageSettingsFactory implements Provider<LanguageResourceRepositoryImpl> {
    private final Provider<LanguageResourceLocalDataStore> languageProvider;
    /**
     * Supplies a RefreshTask despite its name; it is the repository's second constructor argument.
     */
    private final Provider<RefreshTask> languageStoreProvider;

    public LanguageSettingsFactory(Provider<LanguageResourceLocalDataStore> languageProvider, Provider<RefreshTask> languageStoreProvider) {
        this.languageProvider = languageProvider;
        this.languageStoreProvider = languageStoreProvider;
    }

    @Override
    public LanguageResourceRepositoryImpl get() {
        // The store is fetched before the refresh task, so an exception from the store provider
        // means the task provider is not called.
        return newInstance(this.languageProvider.get(), this.languageStoreProvider.get());
    }

    public static LanguageSettingsFactory create(Provider<LanguageResourceLocalDataStore> languageProvider, Provider<RefreshTask> languageStoreProvider) {
        return new LanguageSettingsFactory(languageProvider, languageStoreProvider);
    }

    /**
     * Each DelegateProvider is adapted by ProviderUtils.wrap before it reaches the constructor.
     */
    public static LanguageSettingsFactory createFromInjectProviders(DelegateProvider<LanguageResourceLocalDataStore> languageProvider, DelegateProvider<RefreshTask> languageStoreProvider) {
        return new LanguageSettingsFactory(ProviderUtils.wrap(languageProvider), ProviderUtils.wrap(languageStoreProvider));
    }

    /**
     * Creates a new repository every time it is called; no instance is cached here.
     */
    public static LanguageResourceRepositoryImpl newInstance(LanguageResourceLocalDataStore language, RefreshTask languageStore) {
        return new LanguageResourceRepositoryImpl(language, languageStore);
    }
}
