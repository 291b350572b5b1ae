/*
 * Stateless one-argument Kotlin function. Kind 0 passes a ResultData to
 * NetworkMonitor.Companion.onDebounced; any other kind maps a Float through Easings.easeOut.
 */
package com.calbeza.gen6.net.monitoring;

import com.calbeza.gen6.ui.Easings;

import kotlin.jvm.functions.Function1;

import timing.ResultData;

public final class MonitoringFunction implements Function1 {
    public final int kind;

    public MonitoringFunction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Only kind 0 is routed to the monitor; every other value eases.
        switch (this.kind) {
            case 0:
                return NetworkMonitor.Companion.onDebounced((ResultData) value);
            default:
                return Easings.easeOut((Float) value);
        }
    }
}
