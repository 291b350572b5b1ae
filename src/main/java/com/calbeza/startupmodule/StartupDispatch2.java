/*
 * Wraps two view callbacks as a single-argument function. The stored selector decides whether the
 * argument is treated as ViewportMetrics for a background resize or as an int array of permission
 * results.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupDispatch2 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupDispatch2(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return UpdateInstructionsView.BackgroundView.applySizeAction((UpdateInstructionsView.BackgroundView) this.target, (ViewportMetrics) obj);
            // Reached for any selector other than 0, so both the target cast and the int[] cast
            // must match NotificationsSetupView's permission callback.
            default:
                return NotificationsSetupView.onPermissionsResultCallback((NotificationsSetupView) this.target, (int[]) obj);
        }
    }
}
