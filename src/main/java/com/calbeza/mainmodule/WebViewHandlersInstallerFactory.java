/*
 * Dagger factory that builds a WebViewHandlersInstaller on each get call from a RemoteConfig and
 * PaymentSettings supplied by its providers. get goes through newInstance, which callers holding
 * both values can also call directly. create stores Dagger providers as given, and
 * createFromFactory adapts javax.inject ones first.
 */
package com.calbeza.mainmodule;

import config2.RemoteConfig;

import payment.PaymentSettings;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class WebViewHandlersInstallerFactory implements Provider {
    private final Provider<PaymentSettings> settingsProvider;
    private final Provider<RemoteConfig> serviceProvider;

    public WebViewHandlersInstallerFactory(Provider<RemoteConfig> provider, Provider<PaymentSettings> provider2) {
        this.serviceProvider = provider;
        this.settingsProvider = provider2;
    }

    public static WebViewHandlersInstallerFactory create(Provider<RemoteConfig> provider, Provider<PaymentSettings> provider2) {
        return new WebViewHandlersInstallerFactory(provider, provider2);
    }

    /**
     * Each javax.inject provider is wrapped with Providers.asDaggerProvider, so both factory paths
     * store the same provider type.
     */
    public static WebViewHandlersInstallerFactory createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider, javax.inject.Provider<PaymentSettings> delegateProvider2) {
        return new WebViewHandlersInstallerFactory(Providers.asDaggerProvider(delegateProvider), Providers.asDaggerProvider(delegateProvider2));
    }

    public static WebViewHandlersInstaller newInstance(RemoteConfig remoteConfig, PaymentSettings paymentSettings) {
        return new WebViewHandlersInstaller(remoteConfig, paymentSettings);
    }

    @Override
    public final WebViewHandlersInstaller get() {
        // Nothing is cached, so two get calls yield two separate installers.
        return newInstance(this.serviceProvider.get(), this.settingsProvider.get());
    }
}
