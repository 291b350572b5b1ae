/*
 * Runs one of two actions on a LoggedInView: i of 0 returns the negated height of its
 * quick-deposit module, and any other value opens the members menu and returns Unit.
 */
package com.calbeza.headermodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HeaderCallback0 implements Function0 {

    public final int i;
    public final LoggedInView x;

    public HeaderCallback0(LoggedInView loggedInView, int i) {
        this.i = i;
        this.x = loggedInView;
    }

    @Override
    public final Object invoke() {
        switch (i) {
            case 0:
                LoggedInView loggedInView = this.x;

                return -loggedInView.getQuickDepositModule().getHeight();
        }

        LoggedInView headerView = this.x;

        headerView.openMembersMenu();

        return Unit.INSTANCE;
    }


}
