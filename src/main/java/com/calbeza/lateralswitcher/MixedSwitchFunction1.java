/*
 * Callback over one captured object whose role depends on kind. Kind 0 treats the object as a
 * String and passes it, with the incoming String, to appendWithSpace. Kinds 1 and the default
 * forward a Tap to a switcher item or a fixture card. Kinds 2 to 4 unbox a Float for the home bar
 * fade in, the away cell alpha in, or the header alpha.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class MixedSwitchFunction1 implements Function1 {
    public final int kind;
    public final Object target;

    public MixedSwitchFunction1(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * The field is typed Object because kind 0 stores a String rather than a view; each branch
     * casts it to what it needs.
     */
    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // Both strings are passed in captured-first order, so the captured text comes
                // before the argument when appended.
                return LateralSwitcherView3.appendWithSpace((String) target, (String) obj);
            case 1:
                Tap it = (Tap) obj;
                return SwitcherItemView2.onTapStatic((SwitcherItemView2) target, it);
            case 2:
                float homeBarAlpha = ((Float) obj).floatValue();
                return LateralSwitcher.fadeHomeBarIn((LateralSwitcher) target, homeBarAlpha);
            case 3:
                float awayCellAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.setAwayCellAlphaIn((LateralSwitcherRow) target, awayCellAlpha);
            case 4:
                float headerAlpha = ((Float) obj).floatValue();
                return LateralSwitcher2.setHeaderAlpha((LateralSwitcher2) target, headerAlpha);
            default:
                Tap tap = (Tap) obj;
                return FixtureCardView.tapAction((FixtureCardView) target, tap);
        }
    }
}
