/*
 * Dagger members injector that fills the remoteConfig and defaultWebViewHandlersInstaller fields
 * of a MyBetsTab2 from two providers. The factories accept either Dagger providers or javax.inject
 * providers, and wrap the latter. injectMembers takes a value from each provider on every call.
 */
package com.calbeza.mainmodule.tabs.mybets;

import dagger.MembersInjector;

import com.calbeza.mainmodule.WebViewHandlersInstaller;

import config2.RemoteConfig;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MyBetsMembersInjector implements MembersInjector<MyBetsTab2> {
    private final Provider<RemoteConfig> firstProvider;
    private final Provider<WebViewHandlersInstaller> secondProvider;

    public MyBetsMembersInjector(Provider<RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static MembersInjector<MyBetsTab2> create(Provider<RemoteConfig> firstProvider, Provider<WebViewHandlersInstaller> secondProvider) {
        return new MyBetsMembersInjector(firstProvider, secondProvider);
    }

    public static MembersInjector<MyBetsTab2> createFromProviders(javax.inject.Provider<RemoteConfig> firstProvider, javax.inject.Provider<WebViewHandlersInstaller> secondProvider) {
        // javax.inject providers are adapted with Providers.asDaggerProvider before they are
        // stored.
        return new MyBetsMembersInjector(Providers.asDaggerProvider(firstProvider), Providers.asDaggerProvider(secondProvider));
    }

    /**
     * Sets only the installer field and leaves remoteConfig unchanged.
     */
    public static void injectField(MyBetsTab2 instance, WebViewHandlersInstaller defaultWebViewHandlersInstaller) {
        instance.defaultWebViewHandlersInstaller = defaultWebViewHandlersInstaller;
    }

    public final void injectMembers(MyBetsTab2 instance) {
        // Fields are set in order, config first. If the second provider throws, remoteConfig has
        // already been set and the installer has not.
        instance.remoteConfig = this.firstProvider.get();
        instance.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * Untyped entry point. It casts its argument to MyBetsTab2, so any other type throws
     * ClassCastException.
     */
    public final void e(Object instance) {
        injectMembers((MyBetsTab2) instance);
    }
}
