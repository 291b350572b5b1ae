package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

public abstract class InjectableComponentView extends LayoutView implements X4.b_2 {
    private U4.g_2 component;
    private boolean injected;

    public InjectableComponentView(Context context) {
        super(context);
        // In edit mode injection is skipped, so injected fields stay unset there.
        if (!this.isInEditMode()) {
            this.injectOnce();
        }
        return;
    }

    /**
     * Created lazily on first use and then reused, so every x0() call goes through the same
     * instance.
     */
    public final U4.g_2 getComponent() {
        if (this.component == null) {
            this.component = new U4.g_2(this);
        }
        return this.component;
    }

    public final X4.b_2 getComponentInterface() {
        return this.getComponent();
    }

    /**
     * Always builds a new instance, unlike getComponent, which caches one.
     */
    public final U4.g_2 createComponent() {
        return new U4.g_2(this);
    }

    public final void injectOnce() {
        // The flag turns repeat calls into no-ops, so injectGraph runs at most once.
        if (!this.injected) {
            this.injected = true;
            ((RootInjector) this.x0()).injectGraph((MainModule) this);
        }
        return;
    }

    @Override
    public final Object x0() {
        return this.getComponent().x0();
    }
}
