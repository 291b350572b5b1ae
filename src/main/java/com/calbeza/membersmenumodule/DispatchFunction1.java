/*
 * Single-argument callback over a ComponentView that sends a Float, String or Tap to a static
 * helper for the held view, chosen by classId.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction1 implements Function1 {

    public final ComponentView target;

    public final int classId;

    public DispatchFunction1(ComponentView componentView, int i) {
        this.classId = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return SpinnerButton.scaleIcon((SpinnerButton) this.target, ((Float) obj).floatValue());
            // Returns its own input after the helper runs, so the caller gets back the text it
            // passed in.
            case 1: {
                String text = (String) obj;
                HighlightedTextView.HighlightedLabel.setHighlightedText$lambda$0((HighlightedTextView.HighlightedLabel) this.target, text);
                return text;
            }
            case 2:
                return OfferItemView.onTitleTap$lambda$0((OfferItemView) this.target, (Tap) obj);
            // Values 3 and up, and negatives, cast the target to MembersMenuFooterView.
            default:
                return MembersMenuFooterView.clearAllLabel_delegate$lambda$10$lambda$9((MembersMenuFooterView) this.target, (Tap) obj);
        }
    }
}
