package com.calbeza.mainmodule;

import config2.RemoteConfig;

import N4.a_2;

import Y4.d_2;

/**
 * Fills remoteConfig and defaultWebViewHandlersInstaller on a RacingPage. Each injectMembers call
 * queries both providers again.
 */
public final class RacingPageMembersInjector implements a_2<RacingPage> {
    private final Y4.c_2<WebViewHandlersInstaller> presenterProvider;
    private final Y4.c_2<RemoteConfig> serviceProvider;

    public RacingPageMembersInjector(Y4.c_2<RemoteConfig> provider, Y4.c_2<WebViewHandlersInstaller> provider2) {
        this.serviceProvider = provider;
        this.presenterProvider = provider2;
    }

    public static a_2<RacingPage> create(Y4.c_2<RemoteConfig> provider, Y4.c_2<WebViewHandlersInstaller> provider2) {
        return new RacingPageMembersInjector(provider, provider2);
    }

    /**
     * Each delegate is wrapped with d_2.a before it is stored as a provider.
     */
    public static a_2<RacingPage> createFromFactory(Z4.a_2<RemoteConfig> delegateProvider, Z4.a_2<WebViewHandlersInstaller> delegateProvider2) {
        return new RacingPageMembersInjector(d_2.a(delegateProvider), d_2.a(delegateProvider2));
    }

    public static void injectPresenter(RacingPage racingPage, WebViewHandlersInstaller webViewHandlersInstaller) {
        racingPage.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * remoteConfig is set before the installer, and both fields are overwritten on every call.
     */
    public final void injectMembers(RacingPage racingPage) {
        racingPage.remoteConfig = this.serviceProvider.get();
        injectPresenter(racingPage, this.presenterProvider.get());
    }

    /**
     * Untyped entry point. Anything but a RacingPage throws ClassCastException.
     */
    public final void e(Object o) {
        injectMembers((RacingPage) o);
    }
}
