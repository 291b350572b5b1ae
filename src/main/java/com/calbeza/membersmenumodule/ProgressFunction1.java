/*
 * Callback over a ComponentView that sends a Float, String or Tap to static helpers for the held
 * view. classId fixes both the target type and the argument type.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ProgressFunction1 implements Function1 {

    public final ComponentView target;

    public final int classId;

    public ProgressFunction1(ComponentView componentView, int i) {
        this.classId = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return ValueProgressView.CircularProgressView.onProgressChange_delegate$lambda$0((ValueProgressView.CircularProgressView) this.target, ((Float) obj).floatValue());
            // Returns the input text rather than the helper's result.
            case 1: {
                String text = (String) obj;
                MyOffersTab.myOffers_delegate$lambda$0((MyOffersTab) this.target, text);
                return text;
            }
            case 2:
                return ExperimentalFeaturesToggle.onToggleTap$lambda$0((ExperimentalFeaturesToggle) this.target, (Tap) obj);
            case 3:
                // Case 3 and the default both take a String but cast the target to different view
                // types.
                return InPlayOfferView.wvh$lambda$2((InPlayOfferView) this.target, (String) obj);
            default:
                return BoldMarkerTextView.processBoldBlocks$lambda$0((BoldMarkerTextView) this.target, (String) obj);
        }
    }
}
