/*
 * Callback over a ContainerView that either sets the alpha of an EventAlertsView or passes a Tap
 * to a ListItemGamingWidget helper.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ContainerView;
import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MixedFunction1 implements Function1 {

    public final ContainerView target;

    public final int classId;

    public MixedFunction1(ContainerView containerView, int i) {
        this.classId = i;
        this.target = containerView;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        // classId 0 expects a Float argument and returns Unit. Any other value expects a Tap and
        // returns whatever the helper returns.
        switch (this.classId) {
            case 0: {
                float alpha = (Float) obj;
                // reads the field so that the class is initialised
                int init = EventAlertsView.staticInit;
                ((EventAlertsView) this.target).setAlpha(alpha);
                return unit;
            }
            default:
                return ListItemGamingWidget.switchMonkey_delegate$lambda$0((ListItemGamingWidget) this.target, (Tap) obj);
        }
    }
}
