/*
 * Binds a target object and kind code into a one-argument Kotlin function; invoke casts the stored
 * target and the passed argument to the types the chosen static method expects, then returns that
 * method's result.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BoundDispatchFunction1 implements Function1 {
    public final Object target;
    public final int kind;

    public BoundDispatchFunction1(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 4 each name one handler, and 5 or any unlisted value reaches MembersWebPopup;
        // kinds 1 and 4 unbox a Float, so a null argument there throws NullPointerException.
        switch (kind) {
            case 0:
                return FullWidthBannerView.onViewportSizeChanged((FullWidthBannerView) this.target, (ViewportMetrics) obj);
            case 1:
                return WebHistoryController.setWidthFromSize((WebHistoryController) this.target, ((Float) obj).floatValue());
            case 2:
                return CasinoWebsiteView.queuePendingScript((CasinoWebsiteView) this.target, (Function0) obj);
            case 3:
                return BreachDialogueManager.loadSpendLimitDialogue((BreachDialogueManager) this.target, (String) obj);
            case 4:
                return MainModule.setVerticalDirection((MainModule) this.target, ((Float) obj).floatValue());
            default:
                return MembersWebPopup.onViewportSizeChanged((MembersWebPopup) this.target, (ViewportMetrics) obj);
        }
    }
}
