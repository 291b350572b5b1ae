package com.calbeza.mainmodule;

import N4.a_2;

import Y4.d_2;

/**
 * Members injector for SportsCard. It sets remoteConfig and defaultWebViewHandlersInstaller from
 * the two providers.
 */
public final class ScreenMembersFactory implements a_2<SportsCard> {
    private final Y4.c_2<config2.RemoteConfig> firstProvider;
    private final Y4.c_2<WebViewHandlersInstaller> secondProvider;

    public ScreenMembersFactory(Y4.c_2<config2.RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static a_2<SportsCard> create(Y4.c_2<config2.RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        return new ScreenMembersFactory(firstProvider, secondProvider);
    }

    public static a_2<SportsCard> createFromProviders(Z4.a_2<config2.RemoteConfig> firstProvider, Z4.a_2<WebViewHandlersInstaller> secondProvider) {
        return new ScreenMembersFactory(d_2.a(firstProvider), d_2.a(secondProvider));
    }

    /**
     * Sets only defaultWebViewHandlersInstaller; remoteConfig keeps whatever value it had.
     */
    public static void setSessionService(SportsCard sportsCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        sportsCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * Providers are queried on every call, so a repeat call reassigns both fields.
     */
    public final void injectScreenMembers(SportsCard sportsCard) {
        sportsCard.remoteConfig = this.firstProvider.get();
        sportsCard.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * Untyped entry point; an instance that is not a SportsCard throws ClassCastException.
     */
    public final void inject(Object instance) {
        injectScreenMembers((SportsCard) instance);
    }
}
