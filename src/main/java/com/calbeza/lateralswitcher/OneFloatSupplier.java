/*
 * Supplies the boxed float 1.0 each time it is called, and captures no state.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function0;

public final class OneFloatSupplier implements Function0 {
    public OneFloatSupplier() {
    }

    @Override
    public final Object invoke() {
        int defaultId = MatchAdvantageView.TeamNamePopup.DEFAULT_ID;
        return Float.valueOf(1.0f);
    }
}
