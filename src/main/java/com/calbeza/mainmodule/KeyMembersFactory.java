package com.calbeza.mainmodule;

import N4.a_2;

import Y4.d_2;

/**
 * Members injector for SiteSearchCard. It sets remoteConfig and defaultWebViewHandlersInstaller
 * from the two providers.
 */
public final class KeyMembersFactory implements a_2<SiteSearchCard> {
    private final Y4.c_2<config2.RemoteConfig> firstProvider;
    private final Y4.c_2<WebViewHandlersInstaller> secondProvider;

    public KeyMembersFactory(Y4.c_2<config2.RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static a_2<SiteSearchCard> create(Y4.c_2<config2.RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        return new KeyMembersFactory(firstProvider, secondProvider);
    }

    public static a_2<SiteSearchCard> createFromProviders(Z4.a_2<config2.RemoteConfig> firstProvider, Z4.a_2<WebViewHandlersInstaller> secondProvider) {
        return new KeyMembersFactory(d_2.a(firstProvider), d_2.a(secondProvider));
    }

    /**
     * Sets only defaultWebViewHandlersInstaller; remoteConfig keeps whatever value it had.
     */
    public static void setRouteService(SiteSearchCard siteSearchCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        siteSearchCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * Providers are queried on every call, so a repeat call reassigns both fields.
     */
    public final void injectKeyMembers(SiteSearchCard siteSearchCard) {
        siteSearchCard.remoteConfig = this.firstProvider.get();
        siteSearchCard.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * Untyped entry point; an instance that is not a SiteSearchCard throws ClassCastException.
     */
    public final void inject(Object instance) {
        injectKeyMembers((SiteSearchCard) instance);
    }
}
