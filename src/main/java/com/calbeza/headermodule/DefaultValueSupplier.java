package com.calbeza.headermodule;

import com.calbeza.lateralswitcher.LateralSwitcherRow;
import com.calbeza.loginmodule.ForgottenPasscodeView;
import com.calbeza.loginmodule.LoginHelper;
import com.calbeza.mainmodule.MembersWebPopup;
import com.calbeza.membersmenumodule.MembersMenuItemView;
import com.calbeza.membersmenumodule.MembersMenuPanel;
import com.calbeza.membersmenumodule.MembersMenuSection;
import com.calbeza.membersmenumodule.OfferTermsPopup;
import com.calbeza.openaccountmodule.FormInputView;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.quickdepositmodule.WinLossManager;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.sitesearchmodule.SiteSearchView;
import com.calbeza.startupmodule.StartupContactView;
import com.calbeza.startupmodule.ForceUpdateScreen;
import com.calbeza.startupmodule.StartupScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Returns a constant or a newly built default chosen by i, with no captured state. Float results
 * are boxed Float, so callers must unbox them as Float.
 */
public final class DefaultValueSupplier implements Function0 {

    public final int i;

    public DefaultValueSupplier(int i) {
        this.i = i;
    }

    @Override
    public final Object invoke() {
        // The companion and $stable reads do not affect any returned value.
        switch (i) {
            case 0:
                int headerStable = LoggedInHeaderView2.$stable;
                return 1.0f;
            case 1:
                LateralSwitcherRow.Companion rowCompanion = LateralSwitcherRow.Companion;
                return 0.0f;
            case 2:
                // Invoke isLoggedIn function
                return LoginHelper.isLoggedIn();
            case 3:
                ForgottenPasscodeView.Companion passcodeCompanion = ForgottenPasscodeView.Companion;
                return 0.0f;
            case 4:
                int popupStable = MembersWebPopup.$stable;
                return Unit.INSTANCE;
            case 5:
                int sectionStable = MembersMenuSection.$stable;
                return 1.0f;
            case 6:
                return MembersMenuItemView.Companion.createHighlightFormat();
            case 7:
                MembersMenuPanel.Companion panelCompanion = MembersMenuPanel.Companion;
                return 0.0f;
            case 8:
                return OfferTermsPopup.createHeadingStyle();
            case 9:
                int formStable = FormInputView.$stable;
                return Unit.INSTANCE;
            case 10:
                int depositStable = QuickDepositView3.$stable;
                return 0.0f;
            case 11:
                // Returns whatever getInstance gives, not a fresh object.
                return WinLossManager.getInstance();
            case 12:
                return SwitcherCard.defaultValue();
            case 13:
                return SiteSearchView.defaultValue();
            case 14:
                int startupStable = StartupScreen.$stable;
                return 0.0f;
            case 15:
                return StartupContactView.defaultValue();
        }

        // Any i outside 0 to 15 returns 1.0f.
        ForceUpdateScreen.Companion updateCompanion = ForceUpdateScreen.Companion;
        return 1.0f;
    }


}
