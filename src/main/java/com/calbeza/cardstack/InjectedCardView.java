/*
 * A Hilt base view for PopupCardView. Unless the view is in edit mode, the constructor requests
 * injection. The ViewComponentManager is built on first use and cached. injectComponent casts the
 * generated component to HorseRacePopupCardInjector and this view to PopupCardView. The flag is
 * set before the inject call, so injection runs at most once per instance, even after a failure.
 */
package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class InjectedCardView extends LayoutView implements GeneratedComponentManager<Object> {
    private ViewComponentManager componentHelper;
    private boolean injected;

    public InjectedCardView(Context context) {
        super(context);
        if (!isInEditMode()) {
            injectComponent();
        }
    }

    public final ViewComponentManager getComponentHelper() {
        ViewComponentManager componentHelper = this.componentHelper;
        if (componentHelper != null) {
            return componentHelper;
        }
        ViewComponentManager componentHolder = new ViewComponentManager(this, false);
        this.componentHelper = componentHolder;
        return componentHolder;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentHelper().generatedComponent();
    }

    public final GeneratedComponentManager<Object> getComponentInterface() {
        return getComponentHelper();
    }

    /**
     * Builds a fresh manager without caching it. generatedComponent uses getComponentHelper
     * instead.
     */
    public final ViewComponentManager createComponentHelper() {
        return new ViewComponentManager(this, false);
    }

    /**
     * Only a subclass that is a PopupCardView passes this cast. Any other subclass throws
     * ClassCastException.
     */
    public final void injectComponent() {
        if (!this.injected) {
            this.injected = true;
            ((HorseRacePopupCardInjector) generatedComponent()).inject((PopupCardView) this);
        }
    }
}
