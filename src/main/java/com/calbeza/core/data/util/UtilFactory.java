/*
 * Creates a TimerFactoryImpl around a RemoteConfig drawn from one injected provider. get() queries
 * the provider on every call and passes the result to newInstance.
 */
package com.calbeza.core.data.util;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;
import config2.RemoteConfig;

public final class UtilFactory implements Provider<TimerFactoryImpl> {
    private final Provider<RemoteConfig> settingsProvider;

    public UtilFactory(Provider<RemoteConfig> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public TimerFactoryImpl get() {
        // Each call yields a new TimerFactoryImpl, even if the provider returns the same
        // RemoteConfig.
        return newInstance(this.settingsProvider.get());
    }

    public static UtilFactory create(Provider<RemoteConfig> settingsProvider) {
        return new UtilFactory(settingsProvider);
    }

    /**
     * Wraps a DelegateProvider into the Provider type the constructor takes.
     */
    public static UtilFactory createFromInjectProvider(DelegateProvider<RemoteConfig> settingsProvider) {
        return new UtilFactory(ProviderUtils.wrap(settingsProvider));
    }

    public static TimerFactoryImpl newInstance(RemoteConfig settings) {
        return new TimerFactoryImpl(settings);
    }
}
