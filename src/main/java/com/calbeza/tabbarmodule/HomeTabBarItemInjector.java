package com.calbeza.tabbarmodule;

/**
 * TabBarItemBase casts the object returned by generatedComponent() to this type to inject itself.
 */
public interface HomeTabBarItemInjector {
	void inject(HomeTabBarItem instance);
}
