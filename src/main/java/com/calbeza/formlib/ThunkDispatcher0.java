/*
 * Zero-argument Kotlin function that captures two objects and, when invoked, passes them to one of
 * three static methods chosen by kind. Kind 0 calls FormFieldProcessor.checkFieldOnly with a
 * processor and a FormField2. Kind 1 calls WebHistoryController.syncHistoryView with a
 * ComponentView and the controller. Any other kind calls AlertsPopupView.buildRowsAction with an
 * EventAlertsResponse and the view.
 */
package com.calbeza.formlib;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.membersmenumodule.AlertsPopupView;
import com.calbeza.pushnotificationslib.EventAlertsResponse;

import kotlin.jvm.functions.Function0;

public final class ThunkDispatcher0 implements Function0 {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * Here kind comes first, and the roles of target and extra depend on it: for kind 2 and up,
     * target is the response and extra is the view.
     */
    public ThunkDispatcher0(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FormFieldProcessor.checkFieldOnly((FormFieldProcessor) this.target, (FormField2) this.extra);
            case 1:
                return WebHistoryController.syncHistoryView((ComponentView) this.target, (WebHistoryController) this.extra);
            default:
                return AlertsPopupView.buildRowsAction((EventAlertsResponse) this.target, (AlertsPopupView) this.extra);
        }
    }
}
