/*
 * Base for tab bar items that inject their own dependencies through a Hilt component. The
 * constructor triggers injection, except in edit mode. The component holder is created lazily on
 * first access, and generatedComponent reads through it.
 */
package com.calbeza.tabbarmodule;

import android.content.Context;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class TabBarItemBase<T extends com.calbeza.gen6.ui.LayoutView> extends BaseTabItem<T> implements GeneratedComponentManager<Object> {
	private ViewComponentManager componentHolder;
	private boolean injected;

	public TabBarItemBase(Context context) {
		super(context);
		// Edit mode skips injection, so previews never build the component.
		if (!isInEditMode()) injectCore();
	}

	public final ViewComponentManager createComponentHolder() {
		return new ViewComponentManager(this, false);
	}

	@Override
	public final Object generatedComponent() {
		return getComponentHolder().generatedComponent();
	}

	public final GeneratedComponentManager<Object> asInjectorHost() {
		return getComponentHolder();
	}

	// Injects the dependencies once, through the generated component.
	public final void injectCore() {
		// The flag is set before inject runs, so repeated calls do nothing.
		if (!injected) {
			injected = true;
			((HomeTabBarItemInjector) generatedComponent()).inject((HomeTabBarItem) this);
		}
	}

	public final ViewComponentManager getComponentHolder() {
		// The holder is created on first use and then reused.
		if (componentHolder == null) {
			componentHolder = new ViewComponentManager(this, false);
		}
		return componentHolder;
	}
}
