/*
 * Groups eight no-argument initializers from several screens into one Kotlin Function0 keyed by
 * kind. Some kinds only touch a companion or a constant and return Unit. Others return a style,
 * the result of an account-URL call, or a new map. Kind is the only field, and it is final.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.openaccountmodule.OpenAccountSpinner;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.racingswitcher.RacingSwitcherView3;
import com.calbeza.sportsbook.MainActivity;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MembersMenuInitFunction implements Function0 {
    public final int kind;

    public MembersMenuInitFunction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                MembersMenuItem5.Companion companion = MembersMenuItem5.Companion;
                // Kinds 0, 2 and 4 return Unit without further work in this method.
                return Unit.INSTANCE;
            case 1:
                return MembersMenuFooterView.getRegularCenteredStyle();
            case 2:
                OpenAccountCheckItem.OpenAccountCheckItemCompanion companion2 = OpenAccountCheckItem.Companion;
                return Unit.INSTANCE;
            case 3:
                return OnboardingScreen.callOpenAccountUrl();
            case 4:
                int baseSize = OpenAccountSpinner.BASE_SIZE;
                return Unit.INSTANCE;
            case 5:
                return RacesNavBar.supplyLargeFormat();
            case 6:
                return RacingSwitcherView3.raceNameStyleBridge();
            default:
                MainActivity.Companion companion3 = MainActivity.companion;
                // Kind 7 and every higher kind get a new, empty LinkedHashMap, which keeps
                // insertion order.
                return new LinkedHashMap();
        }
    }
}
