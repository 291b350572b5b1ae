/*
 * Supplier that computes a value from its held target, chosen by classId. It either calls a static
 * helper with the target, or builds a new ComponentView on the target as a Context.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class FillStyle implements Function0 {

    public final Object target;

    public final int classId;

    public FillStyle(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // The target's type differs by case: case 2 expects a String and case 3 a Context, so
        // constructor arguments must match classId.
        switch (this.classId) {
            case 0:
                return ValueProgressView.PercentLabelView.percentValue((ValueProgressView.PercentLabelView) this.target);
            case 1:
                return MembersMenuView2.toggleTermsText((MembersMenuView2) this.target);
            case 2:
                return InPlayOfferView.wvh$lambda$0((String) this.target);
            case 3: {
                // reads the field so that the class is initialised
                int init = MembersMenuSelector.TickIndicator.staticInit;
                // Creates a new view on every call.
                return new ComponentView((Context) this.target);
            }
            default:
                return MembersMenuBar.idleFill_delegate$lambda$2((MembersMenuBar) this.target);
        }
    }
}
