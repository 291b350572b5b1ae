/*
 * Builds a new FirebaseConfig from four dependencies: a JsonSerializer, a Logger, a
 * FirebaseRemoteConfig and a CoroutineScope. Each comes from its own injected provider. get()
 * pulls all four afresh on every call and passes them to the static newInstance. The create and
 * createFromInjectProviders methods only differ in whether the providers arrive ready or must
 * first be wrapped.
 */
package com.calbeza.core.data.config;

import kotlinx.coroutines.CoroutineScope;

import inject.DelegateProvider;

import com.calbeza.core.network.JsonSerializer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Provider;
import di.ProviderUtils;
import logging.Logger;

public final class ConfigRepositoryFactory implements Provider<FirebaseConfig> {
    private final Provider<JsonSerializer> networkProvider;
    private final Provider<Logger> sessionProvider;
    private final Provider<FirebaseRemoteConfig> remoteConfigProvider;
    private final Provider<CoroutineScope> settingsProvider;

    public ConfigRepositoryFactory(Provider<JsonSerializer> networkProvider, Provider<Logger> sessionProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider, Provider<CoroutineScope> settingsProvider) {
        this.networkProvider = networkProvider;
        this.sessionProvider = sessionProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public FirebaseConfig get() {
        // Providers are asked in argument order, serializer, logger, remote config, then scope, so
        // an exception from an earlier one means the later ones are never queried.
        return newInstance(this.networkProvider.get(), this.sessionProvider.get(), this.remoteConfigProvider.get(), this.settingsProvider.get());
    }

    public static ConfigRepositoryFactory create(Provider<JsonSerializer> networkProvider, Provider<Logger> sessionProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider, Provider<CoroutineScope> settingsProvider) {
        return new ConfigRepositoryFactory(networkProvider, sessionProvider, remoteConfigProvider, settingsProvider);
    }

    /**
     * Each DelegateProvider is wrapped separately, and the argument order must match the
     * constructor's, since two of the four share no type.
     */
    public static ConfigRepositoryFactory createFromInjectProviders(DelegateProvider<JsonSerializer> networkProvider, DelegateProvider<Logger> sessionProvider, DelegateProvider<FirebaseRemoteConfig> remoteConfigProvider, DelegateProvider<CoroutineScope> settingsProvider) {
        return new ConfigRepositoryFactory(ProviderUtils.wrap(networkProvider), ProviderUtils.wrap(sessionProvider), ProviderUtils.wrap(remoteConfigProvider), ProviderUtils.wrap(settingsProvider));
    }

    /**
     * The FirebaseConfig constructor takes the same four values in the same order, so callers that
     * hold real objects can skip the providers.
     */
    public static FirebaseConfig newInstance(JsonSerializer network, Logger session, FirebaseRemoteConfig remoteConfig, CoroutineScope settings) {
        return new FirebaseConfig(network, session, remoteConfig, settings);
    }
}
