package com.calbeza.quickdepositmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import injection.InjectorHost;
import app.viewmodel2.ComponentHolder;

/**
 * Base view that owns a lazily created ComponentHolder and injects itself once, during
 * construction, through that holder's injector.
 */
abstract class DepositComponentView extends LayoutView implements InjectorHost {
    private ComponentHolder component;
    private boolean componentRegistered;

    /**
     * Injection runs inside this constructor, before any subclass field initializers, so those
     * initializers run after it.
     */
    public DepositComponentView(Context context) {
        super(context);
        // Skipped when the view is drawn in the layout editor preview.
        if (!this.isInEditMode()) {
            this.registerWithComponent();
        }
    }

    public final ComponentHolder getComponent() {
        // Created lazily on first use.
        if (this.component == null) {
            this.component = this.createComponent();
        }

        return this.component;
    }

    public final InjectorHost getComponentInterface() {
        return this.getComponent();
    }

    public final ComponentHolder createComponent() {
        return new ComponentHolder(this);
    }

    public final void registerWithComponent() {
        // The flag is set before injecting, so a repeated or re-entrant call does nothing. Only
        // instances that are also WithdrawLinkView pass the cast below; any other subclass throws
        // ClassCastException.
        if (!this.componentRegistered) {
            this.componentRegistered = true;
            ((SummaryViewInjector) this.getInjector()).inject((WithdrawLinkView) this);
        }
    }

    @Override
    public final Object getInjector() {
        // Calling this creates the component if it does not exist yet.
        return this.getComponent().getInjector();
    }
}
