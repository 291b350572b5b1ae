/*
 * Binds a LayoutView and a kind code; invoke hands the view to one of two static handlers and
 * returns what that handler returns.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class BoundDispatchFunction0 implements Function0 {
    public final LayoutView target;
    public final int kind;

    public BoundDispatchFunction0(LayoutView layoutView, int i) {
        this.kind = i;
        this.target = layoutView;
    }

    @Override
    public final Object invoke() {
        // Kind 0 casts the target to MainModule; every other kind treats it as a
        // CasinoWebsiteView.
        switch (kind) {
            case 0:
                return NetworkLossReloadCoroutine.invokeSuspend((MainModule) this.target);
            default:
                return CasinoWebsiteView.handleReady((CasinoWebsiteView) this.target);
        }
    }
}
