package com.calbeza.core.data.util;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;
import config2.RemoteConfig;

/**
 * Builds a TimerFactory around the RemoteConfig supplied at each get(). The config is fetched per
 * call and never cached here.
 */
public final class UtilFactory implements Provider<TimerFactory> {
    private final Provider<RemoteConfig> settingsProvider;

    public UtilFactory(Provider<RemoteConfig> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public TimerFactory get() {
        return newInstance(this.settingsProvider.get());
    }

    public static UtilFactory create(Provider<RemoteConfig> settingsProvider) {
        return new UtilFactory(settingsProvider);
    }

    public static UtilFactory createFromInjectProvider(DelegateProvider<RemoteConfig> settingsProvider) {
        return new UtilFactory(ProviderUtils.wrap(settingsProvider));
    }

    public static TimerFactory newInstance(RemoteConfig settings) {
        return new TimerFactory(settings);
    }
}
