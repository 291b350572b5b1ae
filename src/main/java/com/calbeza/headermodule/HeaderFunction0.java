/*
 * Runs one of two actions on a LoggedInView and returns Unit: i of 0 switches it to the
 * quick-deposit colour, and any other value refreshes its views.
 */
package com.calbeza.headermodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HeaderFunction0 implements Function0 {

    public final int i;
    public final LoggedInView x;

    public HeaderFunction0(LoggedInView loggedInView, int i) {
        this.i = i;
        this.x = loggedInView;
    }

    @Override
    public final Object invoke() {
        switch (i) {
            case 0:
                LoggedInView loggedInView = this.x;

                loggedInView.switchToQuickDepositColour();
                return Unit.INSTANCE;
        }

        LoggedInView headerView = this.x;

        headerView.refreshViews();
        return Unit.INSTANCE;
    }


}
