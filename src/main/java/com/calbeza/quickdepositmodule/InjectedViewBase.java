/*
 * Base layout view that runs Hilt field injection once, from its constructor. It creates its
 * ViewComponentManager on first use, takes the generated component from it, casts that to
 * ViewInjector and injects itself as a QuickDepositButton. Injection is skipped in edit mode, so
 * layout previews need no component.
 */
package com.calbeza.quickdepositmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

@SuppressWarnings({"rawtypes", "unchecked"}) public abstract class InjectedViewBase extends LayoutView implements GeneratedComponentManager<Object>
{
    private ViewComponentManager componentHolder;
    private boolean injected;

    public InjectedViewBase(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            this.injectIfNeeded();
        }
    }

    public final ViewComponentManager getComponentHolder() {
        if (this.componentHolder == null) {
            this.componentHolder = new ViewComponentManager(this, false);
        }
        return this.componentHolder;
    }

    public final GeneratedComponentManager<Object> getGeneratedComponent() {
        return this.getComponentHolder();
    }

    // Returns a fresh manager on each call and stores none, while getComponentHolder reuses the
    // one it cached.
    public final ViewComponentManager createComponentHolder() {
        return new ViewComponentManager(this, false);
    }

    public final void injectIfNeeded() {
        // Marking done before inject means repeated calls are no-ops even if the first injection
        // threw; the cast requires the subclass to be a QuickDepositButton.
        if (!this.injected) {
            this.injected = true;
            ((ViewInjector) this.generatedComponent()).inject((QuickDepositButton) this);
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentHolder().generatedComponent();
    }
}
