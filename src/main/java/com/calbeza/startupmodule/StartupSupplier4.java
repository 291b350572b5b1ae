/*
 * Zero-argument action on a stored component view. Selector 0 tells a LocationSetupView that its
 * delegate has finished. Any other selector makes a StartupContactView refresh its layout and
 * return Unit.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupSupplier4 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupSupplier4(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The target is read once before the switch, and each branch casts it to the subclass it
        // needs.
        ComponentView componentView = this.target;
        switch (this.kind) {
            case 0:
                return LocationSetupView.onDelegateFinishedRef((LocationSetupView) componentView);
            default:
                StartupContactView.Companion companion = StartupContactView.Companion;
                ((StartupContactView) componentView).refreshLayout();
                // refreshLayout returns nothing, so Unit stands in as the function's result.
                return Unit.INSTANCE;
        }
    }
}
