/*
 * Holds two captured objects and combines them with the single call argument for one of five
 * static targets chosen by kind. Each branch casts first, second and the argument to that target's
 * parameter types. The three must agree with kind, or a ClassCastException is thrown when invoke
 * runs.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.membersmenumodule.ReferFriendOfferView;
import com.calbeza.sharemodule.ShareImageLoader;
import com.calbeza.startupmodule.WelcomeMessageView;

import kotlin.jvm.functions.Function1;

public final class MultiForwardFunction1B implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiForwardFunction1B(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                float pivotX = ((Float) p1).floatValue();
                // For kind 0 the Float arrives as the argument, while the item and the menu view
                // come from the captured pair.
                return AtoZMenuView3.placeItem((AtoZClassificationItem) first, (AtoZMenuView3) second, pivotX);
            case 1:
                float value = ((Float) p1).floatValue();
                ComponentView view = (ComponentView) second;
                return WebHistoryController.applyHistoryHeight((WebHistoryController) first, view, value);
            case 2:
                return ReferFriendOfferView.openTermsAction((TopicStem) first, (ReferFriendOfferView) second, (Tap) p1);
            case 3:
                byte[] buffer = (byte[]) p1;
                // Kind 3 expects a raw byte array as the argument and a callback stored as second;
                // both go, with the String from first, to the companion.
                return ShareImageLoader.Companion.storeImageBytes((String) first, (Function1) second, buffer);
            default:
                // Any kind other than 0 to 3 passes the view, the topic and the metrics in that
                // order.
                return WelcomeMessageView.onLayoutChanged((WelcomeMessageView) first, (TopicStem) second, (ViewportMetrics) p1);
        }
    }
}
