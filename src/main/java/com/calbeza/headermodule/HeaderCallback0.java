package com.calbeza.headermodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HeaderCallback0 implements Function0 {

    public final int i;
    public final LoggedInHeaderView2 x;

    public HeaderCallback0(LoggedInHeaderView2 loggedInHeaderView2, int i) {
        this.i = i;
        this.x = loggedInHeaderView2;
    }

    @Override
    public final Object invoke() {
        // i of 0 returns the negative-height action's value. Any other i shows the members menu
        // and returns Unit.
        switch (i) {
            case 0:
                LoggedInHeaderView2 loggedInHeaderView2 = this.x;

                return LoggedInHeaderView2.getQuickDepositNegativeHeightAction(loggedInHeaderView2);
        }

        LoggedInHeaderView2 headerView = this.x;

        LoggedInHeaderView2.presentMembersMenuStatic(headerView);

        return Unit.INSTANCE;
    }


}
