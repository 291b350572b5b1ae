/*
 * Dagger members injector that sets a RacingPage's remoteConfig and
 * defaultWebViewHandlersInstaller. On each injectMembers call it asks both providers for a value
 * and stores the installer through injectPresenter, a static helper that callers holding an
 * installer can also use. create keeps Dagger providers as given, and createFromFactory converts
 * javax.inject providers before using the same constructor.
 */
package com.calbeza.mainmodule;

import config2.RemoteConfig;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class RacingPageMembersInjector implements MembersInjector<RacingPage> {
    /**
     * Supplies the installer stored in defaultWebViewHandlersInstaller.
     */
    private final Provider<WebViewHandlersInstaller> presenterProvider;
    private final Provider<RemoteConfig> serviceProvider;

    public RacingPageMembersInjector(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        this.serviceProvider = provider;
        this.presenterProvider = provider2;
    }

    public static MembersInjector<RacingPage> create(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        return new RacingPageMembersInjector(provider, provider2);
    }

    /**
     * Each delegate is wrapped with Providers.asDaggerProvider before it is stored as a provider.
     */
    public static MembersInjector<RacingPage> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider, javax.inject.Provider<WebViewHandlersInstaller> delegateProvider2) {
        return new RacingPageMembersInjector(Providers.asDaggerProvider(delegateProvider), Providers.asDaggerProvider(delegateProvider2));
    }

    public static void injectPresenter(RacingPage racingPage, WebViewHandlersInstaller webViewHandlersInstaller) {
        racingPage.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    public final void injectMembers(RacingPage racingPage) {
        // The RemoteConfig provider is called before the installer provider, and that order is
        // fixed here.
        racingPage.remoteConfig = this.serviceProvider.get();
        injectPresenter(racingPage, this.presenterProvider.get());
    }

    /**
     * Untyped entry point that casts its argument to RacingPage, throwing ClassCastException for
     * any other type.
     */
    public final void e(Object o) {
        injectMembers((RacingPage) o);
    }
}
