/*
 * Dagger members injector for SiteSearchCard that sets remoteConfig and
 * defaultWebViewHandlersInstaller from two providers, calling get on each at every injection.
 * create takes Dagger providers, while createFromProviders wraps javax.inject providers first.
 * setRouteService assigns the installer alone.
 */
package com.calbeza.mainmodule;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class KeyMembersFactory implements MembersInjector<SiteSearchCard> {
    private final Provider<config2.RemoteConfig> firstProvider;
    private final Provider<WebViewHandlersInstaller> secondProvider;

    /**
     * Only stores the providers; no get call happens until injection.
     */
    public KeyMembersFactory(Provider<config2.RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static MembersInjector<SiteSearchCard> create(Provider<config2.RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        return new KeyMembersFactory(firstProvider, secondProvider);
    }

    public static MembersInjector<SiteSearchCard> createFromProviders(javax.inject.Provider<config2.RemoteConfig> firstProvider, javax.inject.Provider<WebViewHandlersInstaller> secondProvider) {
        return new KeyMembersFactory(Providers.asDaggerProvider(firstProvider), Providers.asDaggerProvider(secondProvider));
    }

    /**
     * Assigns just the installer field and leaves remoteConfig as it was.
     */
    public static void setRouteService(SiteSearchCard siteSearchCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        siteSearchCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * Sets remoteConfig before the installer, with one get per provider on each call.
     */
    public final void injectKeyMembers(SiteSearchCard siteSearchCard) {
        siteSearchCard.remoteConfig = this.firstProvider.get();
        siteSearchCard.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * The MembersInjector entry point; it does the same as injectKeyMembers.
     */
    public final void injectMembers(SiteSearchCard instance) {
        injectKeyMembers(instance);
    }
}
