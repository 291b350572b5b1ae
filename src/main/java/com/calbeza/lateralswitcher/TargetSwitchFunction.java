/*
 * Callback bound to a component view that routes its argument to a handler chosen by kind. Kind 0
 * dismisses a team name popup on a Tap, and kind 1 passes a component event to a countdown's tick
 * callback. Kinds 2 and 5 hand viewport metrics to a score item's fit width or a switcher's layout
 * change. Kinds 3, 4 and the default unbox a Float for the away bar fade out, the additional-info
 * alpha, or the indicator fade out.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import events.ComponentEvent;

import kotlin.jvm.functions.Function1;

public final class TargetSwitchFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    public TargetSwitchFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // Argument types differ by kind (Tap, ComponentEvent, ViewportMetrics or Float), so the
        // value sent in must match the kind given at construction.
        switch (kind) {
            case 0:
                Tap it = (Tap) obj;
                return MatchAdvantageView.TeamNamePopup.onTapDismiss((MatchAdvantageView.TeamNamePopup) componentView, it);
            case 1:
                ComponentEvent event = (ComponentEvent) obj;
                // The event is forwarded untouched; the countdown handler decides what a tick
                // does.
                return CountdownView.onTickCallback((CountdownView) componentView, event);
            case 2:
                return LateralScoreItem.forwardFitWidth((LateralScoreItem) componentView, (ViewportMetrics) obj);
            case 3:
                float fadeOutAlpha = ((Float) obj).floatValue();
                return LateralSwitcher.fadeAwayBarOut((LateralSwitcher) componentView, fadeOutAlpha);
            case 4:
                float infoAlpha = ((Float) obj).floatValue();
                return SelectionIndicatorView.forwardAdditionalInfoVisibleAlpha((SelectionIndicatorView) componentView, infoAlpha);
            case 5:
                return LateralSwitcher2.applyLayoutChange((LateralSwitcher2) componentView, (ViewportMetrics) obj);
            default:
                float indicatorAlpha = ((Float) obj).floatValue();
                // Any kind other than 0 to 5 reaches this branch, so it needs a
                // LateralSwitcherItem3 target and a Float argument.
                return LateralSwitcherItem3.fadeIndicatorOut((LateralSwitcherItem3) componentView, indicatorAlpha);
        }
    }
}
