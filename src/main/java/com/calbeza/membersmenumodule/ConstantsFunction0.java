/*
 * Supplier of fixed defaults chosen by classId: boxed floats, Unit, a new QuickDepositModel, or
 * results of static getters. Some branches first read a static member of a related class so that
 * class is initialised before the value is returned.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.quickdepositmodule.QuickDepositModel;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.sitesearchmodule.RecentSearchesHeader;
import com.calbeza.sportsbook.SportsbookView;
import com.calbeza.startupmodule.GreenScreen;
import com.calbeza.startupmodule.StartupContactView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantsFunction0 implements Function0 {

    public final int classId;

    public ConstantsFunction0(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 5 give 1.0 and case 6 gives 360.0. Case 1 gives Unit and case 2 a new model.
        // Cases 3 and 4 call static getters, and any other value returns the contact format.
        switch (this.classId) {
            case 0: {
                MembersMenuItemView.Companion companion = MembersMenuItemView.Companion;
                return Float.valueOf(1.0f);
            }
            case 1: {
                OpenAccountCheckItem.Companion companion = OpenAccountCheckItem.Companion;
                return Unit.INSTANCE;
            }
            case 2:
                // A new model on every call, so callers never share one instance.
                return new QuickDepositModel();
            case 3:
                return TopRacesNavBar.getSmallStyle$lambda$0();
            case 4:
                return RecentSearchesHeader.getPlainStyle();
            case 5: {
                // reads the field so that the class is initialised
                int init = SportsbookView.staticInit;
                return Float.valueOf(1.0f);
            }
            case 6: {
                // Same initialisation pattern as case 5, here for GreenScreen.
                int init = GreenScreen.staticInit;
                return Float.valueOf(360.0f);
            }
            default:
                return StartupContactView.contactFormat_delegate$lambda$10();
        }
    }
}
