package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.gen6.ui.BridgedWebView;

/**
 * Web-view variant that injects itself while being constructed, except in edit mode.
 */
public abstract class InjectedTileView extends BridgedWebView implements X4.b_2 {
    private U4.g_2 componentHelper;
    private boolean injected;

    public InjectedTileView(Context context) {
        super(context);
        if (!isInEditMode()) {
            injectComponent();
        }
    }

    /**
     * Created on first use, then reused for every later call.
     */
    public final U4.g_2 getComponentHelper() {
        U4.g_2 componentHelper = this.componentHelper;
        if (componentHelper != null) {
            return componentHelper;
        }
        U4.g_2 componentHolder = new U4.g_2(this);
        this.componentHelper = componentHolder;
        return componentHolder;
    }

    @Override
    public final Object x0() {
        return getComponentHelper().x0();
    }

    public final X4.b_2 getComponentInterface() {
        return getComponentHelper();
    }

    /**
     * Returns a fresh helper on each call, separate from the cached one.
     */
    public final U4.g_2 createComponentHelper() {
        return new U4.g_2(this);
    }

    /**
     * The flag turns repeat calls into no-ops. The cast needs this view to be a WebGameView.
     */
    public final void injectComponent() {
        if (!this.injected) {
            this.injected = true;
            ((CardListener) x0()).notifyUpdated((WebGameView) this);
        }
    }
}
