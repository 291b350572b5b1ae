/*
 * Supplies, on each call, whatever the slider's static onLoginRefresh method returns; no state is
 * captured.
 */
package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function0;

public final class RegulatoryValueSupplier implements Function0 {
    public RegulatoryValueSupplier() {
    }

    @Override
    public final Object invoke() {
        return HoldSuspendBar.HoldSlider.onLoginRefresh();
    }
}
