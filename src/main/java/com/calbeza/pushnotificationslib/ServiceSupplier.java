/*
 * Maps the selector given at construction to one object per call: a push notifications manager for
 * 0, a quick-deposit text format for 1, a racing header format for 2, and the small centered
 * footer style for 3 and for any value outside 0 to 2.
 */
package com.calbeza.pushnotificationslib;

import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.racingswitcher.RacingSwitcherPage;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ServiceSupplier implements Function0
{
    public final int value;


    public ServiceSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return PushNotificationsManager.create2();
            case 1:
                return QuickDepositView2.getNaturalMediumFormat();
            case 2:
                return RacingSwitcherPage.createHeaderFormat();
            default:
                return FooterTextStyles.getSmallCenterStyle();
        }
    }
}
