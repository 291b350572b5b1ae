/*
 * Dagger members injector that fills an InPlayCard's remoteConfig and
 * defaultWebViewHandlersInstaller fields. injectMembers takes one value from each provider every
 * time it runs, and the installer goes through the static injectPresenter helper, which callers
 * can also use on its own. create stores Dagger providers directly, while createFromFactory wraps
 * javax.inject providers and then reaches the same constructor.
 */
package com.calbeza.mainmodule;

import config2.RemoteConfig;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class InPlayCardMembersInjector implements MembersInjector<InPlayCard> {
    private final Provider<RemoteConfig> serviceProvider;
    /**
     * Supplies the installer written to defaultWebViewHandlersInstaller.
     */
    private final Provider<WebViewHandlersInstaller> presenterProvider;

    public InPlayCardMembersInjector(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        this.serviceProvider = provider;
        this.presenterProvider = provider2;
    }

    public static MembersInjector<InPlayCard> create(Provider<RemoteConfig> provider, Provider<WebViewHandlersInstaller> provider2) {
        return new InPlayCardMembersInjector(provider, provider2);
    }

    /**
     * Each delegate is wrapped with Providers.asDaggerProvider before it is stored as a provider.
     */
    public static MembersInjector<InPlayCard> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider, javax.inject.Provider<WebViewHandlersInstaller> delegateProvider2) {
        return new InPlayCardMembersInjector(Providers.asDaggerProvider(delegateProvider), Providers.asDaggerProvider(delegateProvider2));
    }

    public static void injectPresenter(InPlayCard inPlayCard, WebViewHandlersInstaller webViewHandlersInstaller) {
        inPlayCard.defaultWebViewHandlersInstaller = webViewHandlersInstaller;
    }

    public final void injectMembers(InPlayCard inPlayCard) {
        // The RemoteConfig is written first, and only then is the installer provider asked for its
        // value.
        inPlayCard.remoteConfig = this.serviceProvider.get();
        injectPresenter(inPlayCard, this.presenterProvider.get());
    }

    /**
     * Untyped entry point that throws ClassCastException for any argument that is not an
     * InPlayCard.
     */
    public final void e(Object o) {
        injectMembers((InPlayCard) o);
    }
}
