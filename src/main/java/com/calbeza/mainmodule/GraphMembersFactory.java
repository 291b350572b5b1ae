package com.calbeza.mainmodule;

import N4.a_2;

import Y4.d_2;

/**
 * Members injector for MainModule. It takes one instance from each provider and assigns it to the
 * matching field.
 */
public final class GraphMembersFactory implements a_2<MainModule> {
    private final Y4.c_2<app.member.LoginController> firstProvider;
    private final Y4.c_2<config2.RemoteConfig> secondProvider;
    private final Y4.c_2<settings.SettingsService> thirdProvider;

    public GraphMembersFactory(Y4.c_2<app.member.LoginController> firstProvider, Y4.c_2<config2.RemoteConfig> secondProvider, Y4.c_2<settings.SettingsService> thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    public static a_2<MainModule> create(Y4.c_2<app.member.LoginController> firstProvider, Y4.c_2<config2.RemoteConfig> secondProvider, Y4.c_2<settings.SettingsService> thirdProvider) {
        return new GraphMembersFactory(firstProvider, secondProvider, thirdProvider);
    }

    /**
     * Same as create, but each provider of the other type is first passed through d_2.a.
     */
    public static a_2<MainModule> createFromProviders(Z4.a_2<app.member.LoginController> firstProvider, Z4.a_2<config2.RemoteConfig> secondProvider, Z4.a_2<settings.SettingsService> thirdProvider) {
        return new GraphMembersFactory(d_2.a(firstProvider), d_2.a(secondProvider), d_2.a(thirdProvider));
    }

    /**
     * Assigns only gamingConfigurationRepository and leaves the other fields untouched.
     */
    public static void setSecondService(MainModule mainModule, settings.SettingsService settingsService) {
        mainModule.gamingConfigurationRepository = settingsService;
    }

    public static void setFirstService(MainModule mainModule, app.member.LoginController loginController) {
        mainModule.loginAPI = loginController;
    }

    public static void setThirdService(MainModule mainModule, config2.RemoteConfig remoteConfig) {
        mainModule.remoteConfig = remoteConfig;
    }

    /**
     * Each call asks every provider again, so injecting the same module twice reassigns all three
     * fields.
     */
    public final void injectGraph(MainModule mainModule) {
        mainModule.loginAPI = this.firstProvider.get();
        mainModule.remoteConfig = this.secondProvider.get();
        mainModule.gamingConfigurationRepository = this.thirdProvider.get();
    }

    /**
     * Untyped entry point; an instance that is not a MainModule throws ClassCastException.
     */
    public final void inject(Object instance) {
        injectGraph((MainModule) instance);
    }
}
