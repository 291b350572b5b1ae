package com.calbeza.tabbarmodule;

import android.content.Context;

/**
 * Base for tab bar items that injects dependencies from its own constructor, except in the layout
 * editor.
 */
public abstract class TabBarItemBase<T extends com.calbeza.gen6.ui.LayoutView> extends BaseTabItem<T> implements X4.b_2 {
	private U4.g_2 componentHolder;
	private boolean injected;

	public TabBarItemBase(Context context) {
		super(context);
		// Injection runs before any subclass constructor body or field initialiser, and those run
		// afterwards.
		if (!isInEditMode()) injectCore();
	}

	/**
	 * Returns a new holder on every call, unlike getComponentHolder, which caches one.
	 */
	public final U4.g_2 createComponentHolder() {
		return new U4.g_2(this);
	}

	@Override
	public final Object x0() {
		return getComponentHolder().x0();
	}

	public final X4.b_2 asInjectorHost() {
		return getComponentHolder();
	}

	// Injects the dependencies once, through the generated component.
	public final void injectCore() {
		if (!injected) {
			// The flag is set before injecting, so a failed injection is not retried.
			injected = true;
			((HomeTabBarItemInjector) x0()).inject((HomeTabBarItem) this);
		}
	}

	public final U4.g_2 getComponentHolder() {
		if (componentHolder == null) {
			componentHolder = new U4.g_2(this);
		}
		return componentHolder;
	}
}
