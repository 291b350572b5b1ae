package com.calbeza.headermodule;

import kotlin.jvm.functions.Function0;

public final class HeaderFunction0 implements Function0 {

    public final int i;
    public final LoggedInHeaderView2 x;

    public HeaderFunction0(LoggedInHeaderView2 loggedInHeaderView2, int i) {
        this.i = i;
        this.x = loggedInHeaderView2;
    }

    @Override
    public final Object invoke() {
        // i of 0 configures the quick deposit action. Any other value refreshes the payment button
        // settings.
        switch (i) {
            case 0:
                LoggedInHeaderView2 loggedInHeaderView2 = this.x;

                return LoggedInHeaderView2.configureQuickDepositAction(loggedInHeaderView2);
        }

        LoggedInHeaderView2 headerView = this.x;

        return LoggedInHeaderView2.refreshPaymentButtonSettingsAction(headerView);
    }


}
