package com.calbeza.mainmodule;

import config2.RemoteConfig;

import payment.PaymentSettings;

import Y4.d_2;

/**
 * Builds a new WebViewHandlersInstaller on every get and reads both providers each time. Nothing
 * is cached here.
 */
public final class WebViewHandlersInstallerFactory implements Y4.c_2 {
    private final Y4.c_2<PaymentSettings> settingsProvider;
    private final Y4.c_2<RemoteConfig> serviceProvider;

    /**
     * Config comes first and payment settings second, the same order newInstance expects.
     */
    public WebViewHandlersInstallerFactory(Y4.c_2<RemoteConfig> provider, Y4.c_2<PaymentSettings> provider2) {
        this.serviceProvider = provider;
        this.settingsProvider = provider2;
    }

    public static WebViewHandlersInstallerFactory create(Y4.c_2<RemoteConfig> provider, Y4.c_2<PaymentSettings> provider2) {
        return new WebViewHandlersInstallerFactory(provider, provider2);
    }

    public static WebViewHandlersInstallerFactory createFromFactory(Z4.a_2<RemoteConfig> delegateProvider, Z4.a_2<PaymentSettings> delegateProvider2) {
        return new WebViewHandlersInstallerFactory(d_2.a(delegateProvider), d_2.a(delegateProvider2));
    }

    public static WebViewHandlersInstaller newInstance(RemoteConfig remoteConfig, PaymentSettings paymentSettings) {
        return new WebViewHandlersInstaller(remoteConfig, paymentSettings);
    }

    @Override
    public final WebViewHandlersInstaller get() {
        return newInstance(this.serviceProvider.get(), this.settingsProvider.get());
    }
}
