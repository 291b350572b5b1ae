/*
 * Dagger members injector for SportsCard that sets remoteConfig and
 * defaultWebViewHandlersInstaller from two providers, calling get on each at every injection.
 * create takes Dagger providers, while createFromProviders wraps javax.inject providers first.
 * setSessionService assigns the installer alone.
 */
package com.calbeza.mainmodule;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class ScreenMembersFactory implements MembersInjector<SportsCard> {
    private final Provider<config2.RemoteConfig> firstProvider;
    private final Provider<WebViewHandlersInstaller> secondProvider;

    /**
     * Only stores the providers; no get call happens until injection.
     */
    public ScreenMembersFactory(Provider<config2.RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static MembersInjector<SportsCard> create(Provider<config2.RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        return new ScreenMembersFactory(firstProvider, secondProvider);
    }

    public static MembersInjector<SportsCard> createFromProviders(javax.inject.Provider<config2.RemoteConfig> firstProvider, javax.inject.Provider<WebViewHandlersInstaller> secondProvider) {
        return new ScreenMembersFactory(Providers.asDaggerProvider(firstProvider), Providers.asDaggerProvider(secondProvider));
    }

    /**
     * Assigns just the installer field and leaves remoteConfig as it was.
     */
    public static void setSessionService(SportsCard sportsCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        sportsCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * Sets remoteConfig before the installer, with one get per provider on each call.
     */
    public final void injectScreenMembers(SportsCard sportsCard) {
        sportsCard.remoteConfig = this.firstProvider.get();
        sportsCard.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * The MembersInjector entry point; it does the same as injectScreenMembers.
     */
    public final void injectMembers(SportsCard instance) {
        injectScreenMembers(instance);
    }
}
