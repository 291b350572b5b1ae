/*
 * Dagger members injector for CasinoWebsiteView. injectMembers takes one value from each of its
 * three providers and writes them into the view's remoteConfig, gamingConfigurationRepository and
 * sportsSessionSyncRepository fields. create takes Dagger providers as they are, while
 * createFromFactory adapts javax.inject providers first. The static inject helpers each set one
 * field, for callers that already hold the value.
 */
package com.calbeza.mainmodule;

import com.calbeza.sportsdatamodule.sportssession.SportsSessionSyncRepository;

import config2.RemoteConfig;

import dagger.MembersInjector;

import settings.SettingsService;

import dagger.internal.Providers;
import dagger.internal.Provider;

public final class CasinoWebsiteViewMembersInjector implements MembersInjector<CasinoWebsiteView> {
    /**
     * Supplies the SportsSessionSyncRepository that goes into the sportsSessionSyncRepository
     * field.
     */
    private final Provider<SportsSessionSyncRepository> accountProvider;
    private final Provider<RemoteConfig> serviceProvider;
    private final Provider<SettingsService> settingsProvider;

    public CasinoWebsiteViewMembersInjector(Provider<RemoteConfig> provider, Provider<SettingsService> provider2, Provider<SportsSessionSyncRepository> provider3) {
        this.serviceProvider = provider;
        this.settingsProvider = provider2;
        this.accountProvider = provider3;
    }

    public static MembersInjector<CasinoWebsiteView> create(Provider<RemoteConfig> provider, Provider<SettingsService> provider2, Provider<SportsSessionSyncRepository> provider3) {
        return new CasinoWebsiteViewMembersInjector(provider, provider2, provider3);
    }

    /**
     * Each delegate is wrapped with Providers.asDaggerProvider before it is stored as a provider.
     */
    public static MembersInjector<CasinoWebsiteView> createFromFactory(javax.inject.Provider<RemoteConfig> delegateProvider, javax.inject.Provider<SettingsService> delegateProvider2, javax.inject.Provider<SportsSessionSyncRepository> delegateProvider3) {
        return new CasinoWebsiteViewMembersInjector(Providers.asDaggerProvider(delegateProvider), Providers.asDaggerProvider(delegateProvider2), Providers.asDaggerProvider(delegateProvider3));
    }

    /**
     * Stores a SettingsService in the field named gamingConfigurationRepository, the same field
     * injectMembers fills from settingsProvider.
     */
    public static void injectSettings(CasinoWebsiteView casinoWebsiteView, SettingsService settingsService) {
        casinoWebsiteView.gamingConfigurationRepository = settingsService;
    }

    public static void injectAccount(CasinoWebsiteView casinoWebsiteView, SportsSessionSyncRepository accountService) {
        casinoWebsiteView.sportsSessionSyncRepository = accountService;
    }

    /**
     * Every get call happens at injection time, so a provider that creates new objects gives each
     * view its own instance.
     */
    public final void injectMembers(CasinoWebsiteView casinoWebsiteView) {
        casinoWebsiteView.remoteConfig = this.serviceProvider.get();
        casinoWebsiteView.gamingConfigurationRepository = this.settingsProvider.get();
        casinoWebsiteView.sportsSessionSyncRepository = this.accountProvider.get();
    }

    /**
     * Untyped entry point that throws ClassCastException for any argument that is not a
     * CasinoWebsiteView.
     */
    public final void e(Object o) {
        injectMembers((CasinoWebsiteView) o);
    }
}
