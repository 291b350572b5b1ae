/*
 * Holds a LayoutView target and, by selector, casts both target and argument to the types a
 * handler needs. Selector 0 attaches a RaceItemView to a RacingSwitcherView3, 1 applies a float
 * content offset on a SwitcherPage2, and 2 passes ViewportMetrics to a SwitcherCard. Selector 3
 * hands a Tap to a TabBarItem, and any other selector sets the float as a HeaderModule's Y. Each
 * selector must be paired with a target of the matching class.
 */
package com.calbeza.racingswitcher;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.tabbarmodule.TabBarItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.launcher.LoginModuleHook;

/**
 * Single-argument callback on a view, chosen by {@code selector}.
 */
public final class SwitcherMultiConsumer implements Function1 {

    public final int selector;
    public final LayoutView target;

    public SwitcherMultiConsumer(LayoutView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0) {
        final int selector = this.selector;
        final LayoutView target = this.target;
        // Branches 0 through 3 return the handler's own result; only the default branch returns
        // Unit.
        switch (selector) {
            case 0:
                return RacingSwitcherView3.attachItemBridge((RacingSwitcherView3) target, ((RacingSwitcherView3.RaceItemView) arg0));
            case 1:
                return SwitcherPage2.applyContentOffsetWrapper2((SwitcherPage2) target, ((float) arg0));
            case 2:
                return SwitcherCard.onLayoutChangedRef((SwitcherCard) target, ((ViewportMetrics) arg0));
            case 3:
                return TabBarItem.handleTapEvent((TabBarItem) target, ((Tap) arg0));
            default:
                {
                    // The argument is unboxed before the target is cast, so a non-Float argument
                    // fails first.
                    float floatValue = (float) arg0;
                    LoginModuleHook.Companion companion = LoginModuleHook.Companion;
                    ((HeaderModule) target).setY(floatValue);
                    return Unit.INSTANCE;
                }
        }
    }
}
