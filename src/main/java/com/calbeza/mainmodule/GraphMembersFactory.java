/*
 * Dagger members injector that fills three fields of a MainModule from three providers. Instances
 * come from create, or from createFromProviders when the caller holds javax.inject providers.
 * injectMembers delegates to injectGraph, which calls get on each provider at every injection, so
 * whether an instance is reused depends on the provider. The static setters assign a single field
 * without any provider.
 */
package com.calbeza.mainmodule;

import dagger.MembersInjector;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class GraphMembersFactory implements MembersInjector<MainModule> {
    private final Provider<app.member.LoginController> firstProvider;
    private final Provider<config2.RemoteConfig> secondProvider;
    private final Provider<settings.SettingsService> thirdProvider;

    /**
     * Only stores the providers; nothing is resolved until injectGraph runs.
     */
    public GraphMembersFactory(Provider<app.member.LoginController> firstProvider, Provider<config2.RemoteConfig> secondProvider, Provider<settings.SettingsService> thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    public static MembersInjector<MainModule> create(Provider<app.member.LoginController> firstProvider, Provider<config2.RemoteConfig> secondProvider, Provider<settings.SettingsService> thirdProvider) {
        return new GraphMembersFactory(firstProvider, secondProvider, thirdProvider);
    }

    /**
     * Same as create, but each provider of the other type is first passed through Providers.asDaggerProvider.
     */
    public static MembersInjector<MainModule> createFromProviders(javax.inject.Provider<app.member.LoginController> firstProvider, javax.inject.Provider<config2.RemoteConfig> secondProvider, javax.inject.Provider<settings.SettingsService> thirdProvider) {
        return new GraphMembersFactory(Providers.asDaggerProvider(firstProvider), Providers.asDaggerProvider(secondProvider), Providers.asDaggerProvider(thirdProvider));
    }

    /**
     * Assigns the SettingsService, the type held by thirdProvider, to
     * gamingConfigurationRepository and touches no other field.
     */
    public static void setSecondService(MainModule mainModule, settings.SettingsService settingsService) {
        mainModule.gamingConfigurationRepository = settingsService;
    }

    /**
     * Assigns the LoginController, the type held by firstProvider, to loginAPI.
     */
    public static void setFirstService(MainModule mainModule, app.member.LoginController loginController) {
        mainModule.loginAPI = loginController;
    }

    /**
     * Assigns the RemoteConfig, the type held by secondProvider, to remoteConfig.
     */
    public static void setThirdService(MainModule mainModule, config2.RemoteConfig remoteConfig) {
        mainModule.remoteConfig = remoteConfig;
    }

    /**
     * Sets loginAPI, then remoteConfig, then gamingConfigurationRepository, pulling one fresh get
     * from each provider per call.
     */
    public final void injectGraph(MainModule mainModule) {
        mainModule.loginAPI = this.firstProvider.get();
        mainModule.remoteConfig = this.secondProvider.get();
        mainModule.gamingConfigurationRepository = this.thirdProvider.get();
    }

    /**
     * The MembersInjector entry point; it does the same as injectGraph.
     */
    public final void injectMembers(MainModule instance) {
        injectGraph(instance);
    }
}
