/*
 * Callback bound to a component view, dispatched by kind. Kind 0 clamps a team name popup to the
 * screen using viewport metrics. Kind 1 animates a cross control in with a Float progress, and
 * kind 2 sets a row's home cell alpha out. Any other kind applies a width change to a fixture
 * score row.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class HandleSwitchFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    public HandleSwitchFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // Kinds 0 and the default take ViewportMetrics, and kinds 1 and 2 take a Float, so the
        // argument type follows the kind fixed at construction.
        switch (kind) {
            case 0:
                return MatchAdvantageView.TeamNamePopup.clampToScreen((MatchAdvantageView.TeamNamePopup) componentView, (ViewportMetrics) obj);
            case 1:
                // The unboxed value is handed on directly; any range checking is left to the
                // called handler.
                float crossProgress = ((Float) obj).floatValue();
                return CrossControl.animateCrossIn((CrossControl) componentView, crossProgress);
            case 2:
                float homeCellAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.setHomeCellAlphaOut((LateralSwitcherRow) componentView, homeCellAlpha);
            default:
                return FixtureScoreRow.applyWidthChange((FixtureScoreRow) componentView, (ViewportMetrics) obj);
        }
    }
}
