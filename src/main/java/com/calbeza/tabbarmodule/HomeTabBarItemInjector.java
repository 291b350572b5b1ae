package com.calbeza.tabbarmodule;

/**
 * TabBarItemBase casts the object returned by x0() to this type to inject itself.
 */
public interface HomeTabBarItemInjector {
	void inject(HomeTabBarItem instance);
}
