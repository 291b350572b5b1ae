package com.calbeza.loginmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

public abstract class LoginBaseView extends LayoutView implements X4.b_2 {
    private U4.g_2 component;
    private boolean injected;

    public LoginBaseView(Context context) {
        super(context);
        // Layout previews in edit mode skip injection, so injected members stay unset there.
        if (isInEditMode()) {
            return;
        }
        injectMembers();
    }

    public final U4.g_2 getComponent() {
        if (this.component == null) {
            this.component = newComponent();
        }
        return this.component;
    }

    public final X4.b_2 asInjector() {
        return getComponent();
    }

    /**
     * Each call builds a fresh component. getComponent keeps the first one it builds.
     */
    public final U4.g_2 newComponent() {
        return new U4.g_2(this);
    }

    // Injects the dependencies only once per view.
    public final void injectMembers() {
        if (this.injected) {
            return;
        }
        // The flag is set before the step runs, so a re-entrant call returns early instead of
        // injecting twice.
        this.injected = true;
        ((LoginStep) x0()).apply((LoginView) this);
    }

    @Override
    public final Object x0() {
        return getComponent().x0();
    }
}
