/*
 * Supplies fixed default values, with i picking which. Several cases return the float constants
 * 0.0f or 1.0f, two return Unit, and the rest delegate to static factories or accessors in other
 * modules. Floats are autoboxed to Float, so callers receive an Object they must cast back.
 */
package com.calbeza.headermodule;

import com.calbeza.loginmodule.LoginHelper;
import com.calbeza.membersmenumodule.MembersMenuItemView;
import com.calbeza.membersmenumodule.OfferTermsPopup;
import com.calbeza.quickdepositmodule.WinLossManager;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.sitesearchmodule.SiteSearchView;
import com.calbeza.startupmodule.StartupContactView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DefaultValueSupplier implements Function0 {

    public final int i;

    public DefaultValueSupplier(int i) {
        this.i = i;
    }

    @Override
    public final Object invoke() {
        // Cases 0–15 are listed; any other i, including negatives, returns 1.0f.
        switch (i) {
            case 0:
                // 1.0f is also returned by case 5 and the fallback, while 0.0f comes from cases 1,
                // 3, 7, 10 and 14.
                return 1.0f;
            case 1:
                return 0.0f;
            case 2:
                // Invoke isLoggedIn function
                return LoginHelper.isLoggedIn();
            case 3:
                return 0.0f;
            case 4:
                // Cases 4 and 9 do no work and only satisfy the Function0 return contract.
                return Unit.INSTANCE;
            case 5:
                return 1.0f;
            case 6:
                return MembersMenuItemView.Companion.createHighlightFormat();
            case 7:
                return 0.0f;
            case 8:
                return OfferTermsPopup.createHeadingStyle();
            case 9:
                return Unit.INSTANCE;
            case 10:
                return 0.0f;
            case 11:
                return WinLossManager.getInstance();
            case 12:
                return SwitcherCard.defaultValue();
            case 13:
                return SiteSearchView.defaultValue();
            case 14:
                return 0.0f;
            case 15:
                return StartupContactView.defaultValue();
        }

        return 1.0f;
    }


}
