package com.calbeza.mainmodule;

import account.AccountService;

import config2.RemoteConfig;

import N4.a_2;

import settings.SettingsService;

import Y4.d_2;

/**
 * Fills remoteConfig, gamingConfigurationRepository and sportsSessionSyncRepository. Each
 * injectMembers call queries all three providers again.
 */
public final class CasinoWebsiteViewMembersInjector implements a_2<CasinoWebsiteView> {
    private final Y4.c_2<AccountService> accountProvider;
    private final Y4.c_2<RemoteConfig> serviceProvider;
    private final Y4.c_2<SettingsService> settingsProvider;

    /**
     * Parameter order is config, settings, account, the same order create and createFromFactory
     * pass through.
     */
    public CasinoWebsiteViewMembersInjector(Y4.c_2<RemoteConfig> provider, Y4.c_2<SettingsService> provider2, Y4.c_2<AccountService> provider3) {
        this.serviceProvider = provider;
        this.settingsProvider = provider2;
        this.accountProvider = provider3;
    }

    public static a_2<CasinoWebsiteView> create(Y4.c_2<RemoteConfig> provider, Y4.c_2<SettingsService> provider2, Y4.c_2<AccountService> provider3) {
        return new CasinoWebsiteViewMembersInjector(provider, provider2, provider3);
    }

    /**
     * Each delegate is wrapped with d_2.a before it is stored as a provider.
     */
    public static a_2<CasinoWebsiteView> createFromFactory(Z4.a_2<RemoteConfig> delegateProvider, Z4.a_2<SettingsService> delegateProvider2, Z4.a_2<AccountService> delegateProvider3) {
        return new CasinoWebsiteViewMembersInjector(d_2.a(delegateProvider), d_2.a(delegateProvider2), d_2.a(delegateProvider3));
    }

    public static void injectSettings(CasinoWebsiteView casinoWebsiteView, SettingsService settingsService) {
        casinoWebsiteView.gamingConfigurationRepository = settingsService;
    }

    public static void injectAccount(CasinoWebsiteView casinoWebsiteView, AccountService accountService) {
        casinoWebsiteView.sportsSessionSyncRepository = accountService;
    }

    /**
     * Assigns the fields directly. This has the same effect as calling injectSettings and
     * injectAccount.
     */
    public final void injectMembers(CasinoWebsiteView casinoWebsiteView) {
        casinoWebsiteView.remoteConfig = this.serviceProvider.get();
        casinoWebsiteView.gamingConfigurationRepository = this.settingsProvider.get();
        casinoWebsiteView.sportsSessionSyncRepository = this.accountProvider.get();
    }

    /**
     * Untyped entry point. Anything but a CasinoWebsiteView throws ClassCastException.
     */
    public final void e(Object o) {
        injectMembers((CasinoWebsiteView) o);
    }
}
