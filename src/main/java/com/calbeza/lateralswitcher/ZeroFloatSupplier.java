/*
 * Supplies the boxed float 0.0 each time it is called, and captures no state.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function0;

public final class ZeroFloatSupplier implements Function0 {
    public ZeroFloatSupplier() {
    }

    @Override
    public final Object invoke() {
        int defaultId = MatchAdvantageView.TeamNamePopup.DEFAULT_ID;
        return Float.valueOf(0.0f);
    }
}
