/*
 * Single-argument function that either passes a config topic String to an OpenBetsView or forwards
 * a Tap to a VirtualsTabItem's tap handler.
 */
package com.calbeza.tabbarmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class TabBarDispatch1 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ TabBarDispatch1(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((OpenBetsView) this.target).updateFromConfigTopic((String) obj);
                return kotlin.Unit.INSTANCE;
            default:
                // The tap handler is fetched on each call, so a replaced handler takes effect at
                // once, and its result is returned.
                return ((VirtualsTabItem) this.target).getTapHandler().invoke((Tap) obj);
        }
    }
}
