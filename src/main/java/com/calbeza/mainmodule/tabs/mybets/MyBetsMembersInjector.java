package com.calbeza.mainmodule.tabs.mybets;

import N4.a_2;

import com.calbeza.mainmodule.WebViewHandlersInstaller;

import config2.RemoteConfig;

/**
 * Sets remoteConfig and defaultWebViewHandlersInstaller on a MyBetsTab2 from the two stored
 * providers.
 */
public final class MyBetsMembersInjector implements a_2<MyBetsTab2> {
    private final Y4.c_2<RemoteConfig> firstProvider;
    private final Y4.c_2<WebViewHandlersInstaller> secondProvider;

    public MyBetsMembersInjector(Y4.c_2<RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static a_2<MyBetsTab2> create(Y4.c_2<RemoteConfig> firstProvider, Y4.c_2<WebViewHandlersInstaller> secondProvider) {
        return new MyBetsMembersInjector(firstProvider, secondProvider);
    }

    public static a_2<MyBetsTab2> createFromProviders(Z4.a_2<RemoteConfig> firstProvider, Z4.a_2<WebViewHandlersInstaller> secondProvider) {
        return new MyBetsMembersInjector(Y4.d_2.a(firstProvider), Y4.d_2.a(secondProvider));
    }

    /**
     * Sets only the handlers installer. remoteConfig is left as it was.
     */
    public static void injectField(MyBetsTab2 instance, WebViewHandlersInstaller defaultWebViewHandlersInstaller) {
        instance.defaultWebViewHandlersInstaller = defaultWebViewHandlersInstaller;
    }

    /**
     * Each call invokes get() again, so every injection takes whatever the providers return at
     * that moment.
     */
    public final void injectMembers(MyBetsTab2 instance) {
        instance.remoteConfig = this.firstProvider.get();
        instance.defaultWebViewHandlersInstaller = this.secondProvider.get();
    }

    /**
     * This untyped entry point throws ClassCastException for anything that is not a MyBetsTab2.
     */
    public final void e(Object instance) {
        injectMembers((MyBetsTab2) instance);
    }
}
