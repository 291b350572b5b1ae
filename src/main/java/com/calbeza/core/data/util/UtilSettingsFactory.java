/*
 * Builds a CoroutineTimer from a Float, a Boolean and a CoroutineScope, each taken from its own
 * provider. get() reads all three on every call and passes them to newInstance, which takes
 * primitive float and boolean parameters. The boxed values are therefore unboxed on the way in.
 */
package com.calbeza.core.data.util;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Provider;
import di.ProviderUtils;
import inject.DelegateProvider;

public final class UtilSettingsFactory implements Provider<CoroutineTimer> {
    private final Provider<Float> floatProvider;
    private final Provider<Boolean> booleanProvider;
    private final Provider<CoroutineScope> settingsProvider;

    public UtilSettingsFactory(Provider<Float> floatProvider, Provider<Boolean> booleanProvider, Provider<CoroutineScope> settingsProvider) {
        this.floatProvider = floatProvider;
        this.booleanProvider = booleanProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public CoroutineTimer get() {
        // Passing the boxed Float and Boolean into primitive parameters unboxes them, so a
        // provider returning null makes this throw NullPointerException before the timer is built.
        return newInstance(this.floatProvider.get(), this.booleanProvider.get(), this.settingsProvider.get());
    }

    public static UtilSettingsFactory create(Provider<Float> floatProvider, Provider<Boolean> booleanProvider, Provider<CoroutineScope> settingsProvider) {
        return new UtilSettingsFactory(floatProvider, booleanProvider, settingsProvider);
    }

    /**
     * Each DelegateProvider is wrapped in the order float, boolean, scope, matching the
     * constructor.
     */
    public static UtilSettingsFactory createFromInjectProviders(DelegateProvider<Float> floatProvider, DelegateProvider<Boolean> booleanProvider, DelegateProvider<CoroutineScope> settingsProvider) {
        return new UtilSettingsFactory(ProviderUtils.wrap(floatProvider), ProviderUtils.wrap(booleanProvider), ProviderUtils.wrap(settingsProvider));
    }

    /**
     * Primitive parameters mean callers pass plain values, for example newInstance(1.5f, true,
     * scope); the timer receives them unchanged.
     */
    public static CoroutineTimer newInstance(float floatValue, boolean booleanValue, CoroutineScope settings) {
        return new CoroutineTimer(floatValue, booleanValue, settings);
    }
}
