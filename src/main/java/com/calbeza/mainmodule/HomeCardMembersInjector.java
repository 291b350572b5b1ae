/*
 * Dagger members injector that writes a RemoteConfig and a WebViewHandlersInstaller into a
 * HomeCard. injectMembers takes one value from each provider per call and routes the installer
 * through the static injectPresenter helper. That helper also serves callers that already hold an
 * installer. createFromFactory adapts javax.inject providers and then uses the same constructor as
 * create.
 */
package com.calbeza.mainmodule;

import config2.RemoteConfig;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class HomeCardMembersInjector implements MembersInjector<HomeCard> {
    private final Provider<RemoteConfig> serviceProvider;
    /**
     * Supplies the WebViewHandlersInstaller that ends up in defaultWebViewHandlersInstaller.
     */
    private final Provider<WebViewHandlersInstaller> presenterProvider;

    public HomeCardMembersInjector(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        this.serviceProvider = provider;
        this.presenterProvider = provider2;
    }

    public static MembersInjector<HomeCard> create(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        return new HomeCardMembersInjector(provider, provider2);
    }

    /**
     * Each delegate is wrapped with Providers.asDaggerProvider before it is stored as a provider.
     */
    public static MembersInjector<HomeCard> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider, javax.inject.Provider<WebViewHandlersInstaller> delegateProvider2) {
        return new HomeCardMembersInjector(Providers.asDaggerProvider(delegateProvider), Providers.asDaggerProvider(delegateProvider2));
    }

    public static void injectPresenter(HomeCard homeCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        homeCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    public final void injectMembers(HomeCard homeCard) {
        // remoteConfig is assigned before the installer is fetched, so the RemoteConfig provider
        // always runs first.
        homeCard.remoteConfig = this.serviceProvider.get();
        injectPresenter(homeCard, this.presenterProvider.get());
    }

    /**
     * Untyped entry point that casts its argument to HomeCard, throwing ClassCastException for any
     * other type, and forwards it to injectMembers.
     */
    public final void e(Object o) {
        injectMembers((HomeCard) o);
    }
}
