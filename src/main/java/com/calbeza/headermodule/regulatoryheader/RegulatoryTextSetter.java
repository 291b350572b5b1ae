/*
 * Passes a String argument through unchanged, asking the owning slider to update its layout as a
 * side effect.
 */
package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function1;

public final class RegulatoryTextSetter implements Function1 {
    public final HoldSuspendBar.HoldSlider owner;

    public RegulatoryTextSetter(HoldSuspendBar.HoldSlider holdSlider) {
        this.owner = holdSlider;
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        // The layout update runs before the value is returned.
        this.owner.updateLayout();
        return it;
    }
}
