/*
 * Abstract Hilt-backed view base that owns a ViewComponentManager and uses it to inject
 * dependencies into itself. The constructor calls registerWithComponent unless the view is in edit
 * mode. That call builds the manager through getComponent and createComponent on first use, then
 * asks the generated component to inject the view. A flag guards the call, so injection through it
 * runs at most once per instance.
 */
package com.calbeza.quickdepositmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class DepositComponentView extends LayoutView implements GeneratedComponentManager<Object> {
    private ViewComponentManager component;
    private boolean componentRegistered;

    public DepositComponentView(Context context) {
        super(context);
        // isInEditMode is true under layout preview tooling; there no component is built and
        // nothing is injected.
        if (!this.isInEditMode()) {
            this.registerWithComponent();
        }
    }

    public final ViewComponentManager getComponent() {
        // Created lazily on first use.
        if (this.component == null) {
            this.component = this.createComponent();
        }

        return this.component;
    }

    public final GeneratedComponentManager<Object> getComponentInterface() {
        return this.getComponent();
    }

    public final ViewComponentManager createComponent() {
        return new ViewComponentManager(this, false);
    }

    public final void registerWithComponent() {
        if (!this.componentRegistered) {
            // The flag is set before injecting, so a repeated or reentrant call does nothing.
            this.componentRegistered = true;
            ((SummaryViewInjector) this.generatedComponent()).inject((WithdrawLinkView) this);
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponent().generatedComponent();
    }
}
