/*
 * Base view that gives itself a Hilt ViewComponentManager and uses the generated component to
 * inject its dependencies when it is constructed. getComponent creates the manager on first use
 * and caches it, and asInjector and generatedComponent both go through getComponent. The injected
 * flag turns every injectMembers call after the first into a no-op.
 */
package com.calbeza.loginmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class LoginBaseView extends LayoutView implements GeneratedComponentManager<Object> {
    /**
     * Stays null until the first getComponent call, then every caller shares this one manager.
     */
    private ViewComponentManager component;
    private boolean injected;

    public LoginBaseView(Context context) {
        super(context);
        // Layout-editor previews return here, so no component is built and nothing is injected.
        if (isInEditMode()) {
            return;
        }
        injectMembers();
    }

    public final ViewComponentManager getComponent() {
        if (this.component == null) {
            this.component = newComponent();
        }
        return this.component;
    }

    public final GeneratedComponentManager<Object> asInjector() {
        return getComponent();
    }

    public final ViewComponentManager newComponent() {
        return new ViewComponentManager(this, false);
    }

    // Injects the dependencies only once per view.
    public final void injectMembers() {
        if (this.injected) {
            return;
        }
        // The flag is set before apply runs, so a nested injectMembers call made during apply
        // returns at once. The cast to LoginView throws ClassCastException for any subclass that
        // is not a LoginView.
        this.injected = true;
        ((LoginStep) generatedComponent()).apply((LoginView) this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponent().generatedComponent();
    }
}
