/*
 * Wraps a view and an integer selector as a one-argument Kotlin function with six branches.
 * invoke() casts the view to the class that branch expects and forwards the argument to a static
 * helper; for kind 3, it instead sets the view's alpha directly and returns Unit.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MultiActionFunction implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public MultiActionFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument type depends on kind: a Float for 0, 1, 3 and the default, ViewportMetrics
        // for 2, and a Tap for 4. A wrong argument or view type throws ClassCastException.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.setRingRotationLinked((StartupLogoView2) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return NotificationPromptView.applyPillXCall((NotificationPromptView) this.target, floatValue2);
            case 2:
                return LogoFadeView.applyLayoutChange((LogoFadeView) this.target, (ViewportMetrics) obj);
            case 3:
                float floatValue3 = ((Float) obj).floatValue();
                ((StartupButtons.LaunchAppButton) this.target).setAlpha(floatValue3);
                return Unit.INSTANCE;
            case 4:
                return StartupBannerView.onTap((StartupBannerView) this.target, (Tap) obj);
            default:
                float floatValue4 = ((Float) obj).floatValue();
                return UpdateInstructionsView.setContentAlphaAction((UpdateInstructionsView) this.target, floatValue4);
        }
    }
}
