package com.calbeza.quickdepositmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

/**
 * The subclass must be QuickDepositView, or injection throws ClassCastException.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DepositViewBase extends LayoutView implements X4.b_2
{
    private U4.g_2 componentHolder;
    private boolean injected;

    public DepositViewBase(Context context) {
        super(context);
        // Skipped in edit mode. Runs before subclass field initializers, which would overwrite
        // injected fields.
        if (!this.isInEditMode()) {
            this.injectIfNeeded();
        }
    }

    public final U4.g_2 getComponentHolder() {
        if (this.componentHolder == null) {
            this.componentHolder = new U4.g_2(this);
        }

        return this.componentHolder;
    }

    public final X4.b_2 getGeneratedComponent() {
        return this.getComponentHolder();
    }

    public final U4.g_2 createComponentHolder() {
        return new U4.g_2(this);
    }

    public final void injectIfNeeded() {
        if (!this.injected) {
            // Set first, so a re-entrant call never injects twice.
            this.injected = true;
            ((DepositViewInjector) this.x0()).inject((QuickDepositView) this);
        }

    }

    @Override
    public final Object x0() {
        return this.getComponentHolder().x0();
    }
}
