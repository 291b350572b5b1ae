package com.calbeza.tabbarmodule;

import com.calbeza.gamecardvisibility.CardVisibilityTracker;

/**
 * Fills a HomeTabBarItem's tracker and payment settings fields from two providers, calling each
 * provider again on every injection.
 */
public final class HomeTabBarItemMembersInjector implements N4.a_2<HomeTabBarItem> {
	private final Y4.c_2<CardVisibilityTracker> trackerProvider;

	private final Y4.c_2<Y3.a_2> paymentSettingsProvider;

	public HomeTabBarItemMembersInjector(Y4.c_2<CardVisibilityTracker> trackerProvider, Y4.c_2<Y3.a_2> paymentSettingsProvider) {
		this.trackerProvider = trackerProvider;
		this.paymentSettingsProvider = paymentSettingsProvider;
	}

	public final void injectMembers(HomeTabBarItem instance) {
		// The tracker is set first. If the payment settings provider then throws, the tracker
		// stays set and repository is left unchanged.
		instance.gameCardVisibilityService = trackerProvider.get();
		instance.repository = paymentSettingsProvider.get();
	}

	/**
	 * Untyped entry point. Anything that is not a HomeTabBarItem throws ClassCastException.
	 */
	public final void e(Object o) {
		injectMembers((HomeTabBarItem) o);
	}

	public static N4.a_2<HomeTabBarItem> create(Y4.c_2<CardVisibilityTracker> trackerProvider, Y4.c_2<Y3.a_2> paymentSettingsProvider) {
		return new HomeTabBarItemMembersInjector(trackerProvider, paymentSettingsProvider);
	}

	public static N4.a_2<HomeTabBarItem> createWithDelegates(Z4.a_2<CardVisibilityTracker> trackerProvider, Z4.a_2<Y3.a_2> paymentSettingsProvider) {
		return new HomeTabBarItemMembersInjector(Y4.d_2.a(trackerProvider), Y4.d_2.a(paymentSettingsProvider));
	}

	/**
	 * Each static setter writes one field, for callers that already hold the value.
	 */
	public static void injectCardVisibilityTracker(HomeTabBarItem instance, CardVisibilityTracker cardVisibilityTracker) {
		instance.gameCardVisibilityService = cardVisibilityTracker;
	}

	public static void injectPaymentSettings(HomeTabBarItem instance, Y3.a_2 paymentSettings) {
		instance.repository = paymentSettings;
	}
}
