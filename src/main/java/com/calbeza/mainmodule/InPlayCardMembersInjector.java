package com.calbeza.mainmodule;

import config2.RemoteConfig;

import N4.a_2;

import Y4.d_2;

/**
 * Fills remoteConfig and defaultWebViewHandlersInstaller on an InPlayCard. Each injectMembers call
 * queries both providers again.
 */
public final class InPlayCardMembersInjector implements a_2<InPlayCard> {
    private final Y4.c_2<RemoteConfig> serviceProvider;
    private final Y4.c_2<WebViewHandlersInstaller> presenterProvider;

    public InPlayCardMembersInjector(Y4.c_2<RemoteConfig> provider, Y4.c_2<WebViewHandlersInstaller> provider2) {
        this.serviceProvider = provider;
        this.presenterProvider = provider2;
    }

    public static a_2<InPlayCard> create(Y4.c_2<RemoteConfig> provider, Y4.c_2<WebViewHandlersInstaller> provider2) {
        return new InPlayCardMembersInjector(provider, provider2);
    }

    /**
     * Each delegate is wrapped with d_2.a before it is stored as a provider.
     */
    public static a_2<InPlayCard> createFromFactory(Z4.a_2<RemoteConfig> delegateProvider, Z4.a_2<WebViewHandlersInstaller> delegateProvider2) {
        return new InPlayCardMembersInjector(d_2.a(delegateProvider), d_2.a(delegateProvider2));
    }

    public static void injectPresenter(InPlayCard inPlayCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        inPlayCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    /**
     * remoteConfig is set before the installer, and both fields are overwritten on every call.
     */
    public final void injectMembers(InPlayCard inPlayCard) {
        inPlayCard.remoteConfig = this.serviceProvider.get();
        injectPresenter(inPlayCard, this.presenterProvider.get());
    }

    /**
     * Untyped entry point. Anything but an InPlayCard throws ClassCastException.
     */
    public final void e(Object o) {
        injectMembers((InPlayCard) o);
    }
}
