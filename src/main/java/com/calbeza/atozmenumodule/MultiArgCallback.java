/*
 * A one-argument function that carries a view plus two extra objects. When called with a value, it
 * passes all four to one static handler chosen by mode and returns the handler's result.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.Color2;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.openaccountmodule.AccountTextField;
import com.calbeza.openaccountmodule.StepSegment;
import com.calbeza.startupmodule.WelcomeScreenView;

import kotlin.jvm.functions.Function1;

public final class MultiArgCallback implements Function1 {
    public final int mode;
    public final Object first;
    public final Object second;
    /**
     * Declared as a ComponentView but cast to AtoZMenu, StepSegment, AccountTextField or
     * BitmapImageView, depending on mode.
     */
    public final ComponentView target;

    /**
     * The parameter order is view, first, second, mode, while the fields are assigned in another
     * order. The assignments go by name, so no value is swapped.
     */
    public MultiArgCallback(ComponentView componentView, Object object, Object object2, int i) {
        this.mode = i;
        this.target = componentView;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0: {
                return AtoZMenu.dimAllSportsWithTab((AtoZMenu) this.target, (AtoZClassificationItem) this.first, (AtoZExpandableMenu) this.second, (Float) p1);
            }
            case 1: {
                return StepSegment.updateFillColour((StepSegment) this.target, (Color2) this.first, (Color2) this.second, (Float) p1);
            }
            case 2: {
                return AccountTextField.handleUnderlineColour((AccountTextField) this.target, (Color2) this.first, (Color2) this.second, (Float) p1);
            }
        }
        // Any mode other than 0, 1 or 2 expects a byte array argument rather than a Float. Since
        // the mode is final, one instance accepts only one kind of value.
        return WelcomeScreenView.onBannerImageLoadedRef((BitmapImageView) this.target, (WelcomeScreenView) this.first, (BitmapImageView) this.second, (byte[]) p1);
    }
}
