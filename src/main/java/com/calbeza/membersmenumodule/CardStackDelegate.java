/*
 * Tap callback over a ComponentView that passes the tap to either an alerts-row helper or a
 * menu-item helper.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class CardStackDelegate implements Function1 {

    public final ComponentView target;

    public final int classId;

    public CardStackDelegate(ComponentView componentView, int i) {
        this.classId = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // classId 0 casts the target to EventAndViewAlertsRow, and any other value expects a
        // MembersMenuItem4. A mismatch throws ClassCastException.
        switch (this.classId) {
            case 0:
                return EventAlertsView.EventAndViewAlertsRow.onViewAlertsTap$lambda$7$0((EventAlertsView.EventAndViewAlertsRow) this.target, (Tap) obj);
            default:
                return MembersMenuItem4.mainView_delegate$lambda$33$lambda$32$lambda$31$lambda$0((MembersMenuItem4) this.target, (Tap) obj);
        }
    }
}
