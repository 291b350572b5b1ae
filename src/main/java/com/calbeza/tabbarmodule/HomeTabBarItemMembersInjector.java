/*
 * Fills HomeTabBarItem's card visibility tracker and payment settings fields from two Dagger
 * providers. The factory methods build an injector from Dagger providers or from javax.inject
 * providers, which are adapted first. The static inject methods set one field each, without a
 * provider.
 */
package com.calbeza.tabbarmodule;

import payment.PaymentSettings;
import com.calbeza.gamecardvisibility.CardVisibilityTracker;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HomeTabBarItemMembersInjector implements MembersInjector<HomeTabBarItem> {
	private final Provider<CardVisibilityTracker> trackerProvider;

	private final Provider<PaymentSettings> paymentSettingsProvider;

	public HomeTabBarItemMembersInjector(Provider<CardVisibilityTracker> trackerProvider, Provider<PaymentSettings> paymentSettingsProvider) {
		this.trackerProvider = trackerProvider;
		this.paymentSettingsProvider = paymentSettingsProvider;
	}

	public final void injectMembers(HomeTabBarItem instance) {
		// get is called on every injection, so whether instances are shared depends on each
		// provider's scope.
		instance.gameCardVisibilityService = trackerProvider.get();
		instance.repository = paymentSettingsProvider.get();
	}

	/**
	 * Untyped entry point that casts to HomeTabBarItem, so any other object throws
	 * ClassCastException.
	 */
	public final void e(Object o) {
		injectMembers((HomeTabBarItem) o);
	}

	public static MembersInjector<HomeTabBarItem> create(Provider<CardVisibilityTracker> trackerProvider, Provider<PaymentSettings> paymentSettingsProvider) {
		return new HomeTabBarItemMembersInjector(trackerProvider, paymentSettingsProvider);
	}

	/**
	 * Each javax.inject.Provider is wrapped as a Dagger provider, so both factories build the same
	 * injector type.
	 */
	public static MembersInjector<HomeTabBarItem> createWithDelegates(javax.inject.Provider<CardVisibilityTracker> trackerProvider, javax.inject.Provider<PaymentSettings> paymentSettingsProvider) {
		return new HomeTabBarItemMembersInjector(Providers.asDaggerProvider(trackerProvider), Providers.asDaggerProvider(paymentSettingsProvider));
	}

	/**
	 * Sets only the tracker field, leaving the payment settings untouched.
	 */
	public static void injectCardVisibilityTracker(HomeTabBarItem instance, CardVisibilityTracker cardVisibilityTracker) {
		instance.gameCardVisibilityService = cardVisibilityTracker;
	}

	public static void injectPaymentSettings(HomeTabBarItem instance, PaymentSettings paymentSettings) {
		instance.repository = paymentSettings;
	}
}
