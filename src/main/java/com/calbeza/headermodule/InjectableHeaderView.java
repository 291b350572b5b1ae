package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

public abstract class InjectableHeaderView extends LayoutView implements X4.b_2 {
    private U4.g_2 component;
    private boolean injected;

    public InjectableHeaderView(Context context) {
        super(context);
        // Layout-editor previews return here, so injection never runs in them.
        if (isInEditMode()) {
            return;
        }
        injectMembers();
    }

    /**
     * Creates the holder lazily and reuses it afterwards. createComponent, by contrast, returns a
     * new one on each call.
     */
    public final U4.g_2 getComponentHolder() {
        if (component == null) {
            this.component = new U4.g_2(this);
        }
        return this.component;
    }

    public final X4.b_2 reloadPage() {
        return getComponentHolder();
    }

    public final U4.g_2 createComponent() {
        return new U4.g_2(this);
    }

    /**
     * The flag makes injection run at most once per instance. The cast throws unless this object
     * is a LoggedInHeaderView2.
     */
    public final void injectMembers() {
        if (!this.injected) {
            this.injected = true;
            ((HeaderInjector) x0()).inject((LoggedInHeaderView2) this);
        }
    }

    @Override
    public final Object x0() {
        return getComponentHolder().x0();
    }
}
