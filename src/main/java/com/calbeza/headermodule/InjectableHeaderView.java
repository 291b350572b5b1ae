/*
 * Base view that injects its dependencies once, at construction, through a Hilt view component
 * manager created lazily and kept per instance. The constructor skips injection in edit mode, so
 * layout previews build without a component graph; injectMembers remains callable later.
 */
package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class InjectableHeaderView extends LayoutView implements GeneratedComponentManager<Object> {
    private ViewComponentManager component;
    private boolean injected;

    public InjectableHeaderView(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        injectMembers();
    }

    public final ViewComponentManager getComponentHolder() {
        // Created on first use and reused after, so reloadPage and generatedComponent share one
        // manager.
        if (component == null) {
            this.component = new ViewComponentManager(this, false);
        }
        return this.component;
    }

    public final GeneratedComponentManager<Object> reloadPage() {
        return getComponentHolder();
    }

    public final ViewComponentManager createComponent() {
        // Unlike getComponentHolder, this builds a new manager on each call and does not store it.
        return new ViewComponentManager(this, false);
    }

    /**
     * The flag makes injection run at most once per instance. The cast throws unless this object
     * is a LoggedInView.
     */
    public final void injectMembers() {
        if (!this.injected) {
            // The flag is set before inject runs, so a failing inject is not retried by a later
            // call.
            this.injected = true;
            ((HeaderInjector) generatedComponent()).inject((LoggedInView) this);
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentHolder().generatedComponent();
    }
}
