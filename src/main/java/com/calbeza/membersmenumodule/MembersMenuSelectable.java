/*
 * Callback over a ComponentView that sends a Tap or a String to one of four static handlers for
 * the held view.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class MembersMenuSelectable implements Function1 {

    public final ComponentView target;

    public final int classId;

    public MembersMenuSelectable(ComponentView componentView, int i) {
        this.classId = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return EventAlertsView.EventAndViewAlertsRow.showDialog$lambda$3$1((EventAlertsView.EventAndViewAlertsRow) this.target, (Tap) obj);
            // Gives back the input text after the handler runs, so the result is the same String
            // that came in.
            case 1: {
                String text = (String) obj;
                MembersMenuItem4.onTopicChange_delegate$lambda$3((MembersMenuItem4) this.target, text);
                return text;
            }
            case 2:
                // Case 2 and the default both take a Tap but expect different target types.
                return InactivityTimeMenu.onSelectedTimeChanged_delegate$lambda$5((InactivityTimeMenu) this.target, (Tap) obj);
            default:
                return OfferPanel.panelDelegate_delegate$lambda$2((OfferPanel) this.target, (Tap) obj);
        }
    }
}
