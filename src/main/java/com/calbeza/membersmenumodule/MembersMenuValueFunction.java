/*
 * Adapts two handlers on a LayoutView to Kotlin's Function1. Kind 0 passes text to a none-set
 * alerts row, and any other kind dispatches a Tap.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class MembersMenuValueFunction implements Function1 {
    public final int kind;
    public final LayoutView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String text = (String) obj;
                AlertsSection.NoneSetAlertsRow.onNoneSet((AlertsSection.NoneSetAlertsRow) this.target, text);
                // The input text is returned as it came in, so the caller gets back what it passed
                // once the row has handled it.
                return text;
            default:
                return TappableView.dispatchTapBridge((TappableView) this.target, (Tap) obj);
        }
    }

    public MembersMenuValueFunction(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }
}
