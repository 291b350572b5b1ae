/*
 * Creates a new view from a captured Android Context each time it is invoked, picking the view
 * class by kind. Kind 0 builds a CountdownView, 1 an InfoButton, 2 a plain LayoutView, and any
 * other value a SwitcherCardView.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ContextFactorySupplier implements Function0 {
    public final Context context;
    public final int kind;

    public ContextFactorySupplier(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Context context = this.context;
        // Kinds above 2, and negative kinds, all fall to the default branch, so for example kind 7
        // yields a SwitcherCardView.
        switch (kind) {
            case 0:
                LateralSwitcherRow.TextFormats textFormats = LateralSwitcherRow.formats;
                return new CountdownView(context);
            case 1:
                int spacingUnits = com.calbeza.openaccountmodule.OpenAccountHeader.HeaderBarView.SPACING_UNITS;
                return new com.calbeza.openaccountmodule.InfoButton(context);
            case 2:
                int spacing = com.calbeza.racingswitcher.RacingSwitcherView2.SPACING;
                return new LayoutView(context);
            default:
                int padding = com.calbeza.racingswitcher.RacingCardView.padding;
                return new com.calbeza.racingswitcher.SwitcherCardView(context);
        }
    }
}
