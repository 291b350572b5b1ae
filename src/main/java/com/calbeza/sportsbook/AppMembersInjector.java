/*
 * Copies three dependencies into an App's fields: remote configuration, a timer factory and
 * payment settings. Either factory method builds the injector from Dagger or javax.inject
 * providers. injectMembers then calls get on each provider and hands the value to a static setter,
 * which assigns the App field directly. The static setters can also be called on their own to set
 * a single field.
 */
package com.calbeza.sportsbook;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;
import config2.RemoteConfig;
import services.TimerFactory;
import payment.PaymentSettings;

public final class AppMembersInjector implements MembersInjector<App> {
    private final Provider<PaymentSettings> depositInformationRepositoryProvider;
    private final Provider<RemoteConfig> remoteConfigProvider;
    private final Provider<TimerFactory> timerFactoryProvider;

    /**
     * The parameter order differs from the field declaration order: payment settings comes last
     * here and in both factory methods.
     */
    public AppMembersInjector(Provider<RemoteConfig> remoteConfigProvider, Provider<TimerFactory> timerFactoryProvider, Provider<PaymentSettings> depositInformationRepositoryProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
        this.timerFactoryProvider = timerFactoryProvider;
        this.depositInformationRepositoryProvider = depositInformationRepositoryProvider;
    }

    public static MembersInjector<App> create(Provider<RemoteConfig> remoteConfigProvider, Provider<TimerFactory> timerFactoryProvider, Provider<PaymentSettings> depositInformationRepositoryProvider) {
        return new AppMembersInjector(remoteConfigProvider, timerFactoryProvider, depositInformationRepositoryProvider);
    }

    /**
     * Each javax.inject.Provider is wrapped by Providers.asDaggerProvider, so both factories end up with
     * the same kind of Provider fields.
     */
    public static MembersInjector<App> createProvider(javax.inject.Provider<RemoteConfig> remoteConfigProvider, javax.inject.Provider<TimerFactory> timerFactoryProvider, javax.inject.Provider<PaymentSettings> depositInformationRepositoryProvider) {
        return new AppMembersInjector(Providers.asDaggerProvider(remoteConfigProvider), Providers.asDaggerProvider(timerFactoryProvider), Providers.asDaggerProvider(depositInformationRepositoryProvider));
    }

    public static void injectDepositInformationRepository(App app, PaymentSettings paymentSettings) {
        app.depositInformationRepository = paymentSettings;
    }

    public static void injectRemoteConfig(App app, RemoteConfig remoteConfig) {
        app.remoteConfig = remoteConfig;
    }

    public static void injectTimerFactory(App app, TimerFactory timerFactory) {
        app.timerFactory = timerFactory;
    }

    /**
     * Fields are set in a fixed order: remote config, then timer factory, then payment settings.
     * Each provider's get runs once per injectMembers call, so a provider that creates new objects
     * yields fresh ones on every call.
     */
    public final void injectMembers(App app) {
        injectRemoteConfig(app, this.remoteConfigProvider.get());
        injectTimerFactory(app, this.timerFactoryProvider.get());
        injectDepositInformationRepository(app, this.depositInformationRepositoryProvider.get());
    }
}
