/*
 * Zero-argument action holding a PromptView and a selector. It downcasts the view to
 * LocationSetupView, to open location settings, or to NotificationsSetupView, to build an
 * entry-animation callback.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupSupplier3 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ PromptView target;

    /**
     * The field is typed PromptView, yet each branch needs a narrower subclass, so the selector
     * must match the concrete view passed here.
     */
    public /* synthetic */ StartupSupplier3(PromptView promptView, int i10) {
        this.kind = i10;
        this.target = promptView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return LocationSetupView.openLocationSettings((LocationSetupView) this.target);
            default:
                return NotificationsSetupView.createEntryAnimationCallback((NotificationsSetupView) this.target);
        }
    }
}
