package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.SvgView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

/**
 * One-argument callback bound to a component view, where kind selects the static handler that
 * receives the view and the argument. Kind 0 and the default pass a loaded SvgView to a flag item
 * or a team badge. Kinds 1 and 2 unbox a Float alpha for the home cell fade or the selection
 * indicator, and kind 3 forwards a Tap. The handler's result is returned unchanged.
 */
public final class DrawableSwitchFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    public DrawableSwitchFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        switch (kind) {
            case 0:
                SvgView it = (SvgView) obj;
                return FlagItemView.onIconLoaded((FlagItemView) componentView, it);
            case 1:
                // Unboxing throws NullPointerException if the argument is null, and
                // ClassCastException if it is any type other than Float.
                float homeCellAlpha = ((Float) obj).floatValue();
                return LateralSwitcher.fadeHomeCellIn((LateralSwitcher) componentView, homeCellAlpha);
            case 2:
                float indicatorAlpha = ((Float) obj).floatValue();
                return SelectionIndicatorView.forwardSelectionIndicatorAlpha((SelectionIndicatorView) componentView, indicatorAlpha);
            case 3:
                Tap tap = (Tap) obj;
                return LateralSwitcherItem3.onTapAction((LateralSwitcherItem3) componentView, tap);
            // Any kind outside 0 to 3 lands here, so the target must be a TeamBadgeView and the
            // argument an SvgView.
            default:
                SvgView flagImage = (SvgView) obj;
                return TeamBadgeView.onFlagImageLoaded((TeamBadgeView) componentView, flagImage);
        }
    }
}
