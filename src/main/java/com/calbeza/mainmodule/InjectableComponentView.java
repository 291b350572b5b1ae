/*
 * Abstract LayoutView that acts as its own Hilt GeneratedComponentManager: generatedComponent
 * delegates to a ViewComponentManager created on first use. The constructor runs injectOnce unless
 * in edit mode, which casts that component to RootInjector and injects this view as a MainModule.
 * The injected flag limits injection to the first call.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class InjectableComponentView extends LayoutView implements GeneratedComponentManager<Object> {
    private ViewComponentManager component;
    private boolean injected;

    public InjectableComponentView(Context context) {
        super(context);
        // Edit mode skips injection, so the layout preview never asks Hilt for a component.
        if (!this.isInEditMode()) {
            this.injectOnce();
        }
        return;
    }

    /**
     * Created lazily on first use and then reused, so every generatedComponent() call goes through the same
     * instance.
     */
    public final ViewComponentManager getComponent() {
        if (this.component == null) {
            this.component = new ViewComponentManager(this, false);
        }
        return this.component;
    }

    public final GeneratedComponentManager<Object> getComponentInterface() {
        return this.getComponent();
    }

    /**
     * Unlike getComponent, builds a new ViewComponentManager on each call without storing it, so
     * the result is not the one generatedComponent uses.
     */
    public final ViewComponentManager createComponent() {
        return new ViewComponentManager(this, false);
    }

    public final void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((RootInjector) this.generatedComponent()).injectGraph((MainModule) this);
        }
        return;
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponent().generatedComponent();
    }
}
