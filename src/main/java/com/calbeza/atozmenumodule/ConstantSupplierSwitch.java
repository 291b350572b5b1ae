/*
 * A zero-argument function whose mode, fixed at construction, picks one of 28 numbered results or
 * a fallback. The results are fixed Float values, a bold text style, an empty or fresh list, a
 * ComponentRegistry lookup, or Unit. The mode is final, so one instance always takes the same
 * branch. The style, list and registry branches make their call anew on every invoke.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.WebCardView;
import com.calbeza.footermodule.TickMarkView.TickMark;
import com.calbeza.formlib.FormSupport;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.lateralswitcher.LateralSwitcherController;
import com.calbeza.membersmenumodule.AlertsPopupView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantSupplierSwitch implements Function0 {
    /**
     * The branch selector. Values 0 to 27 have their own case, and any other int, including
     * negatives, reaches the fallback after the switch.
     */
    public final int mode;

    public ConstantSupplierSwitch(int i) {
        this.mode = i;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                // Float.valueOf boxes the number explicitly. Modes 0, 2, 4 and 26 return 0.5, 1.0,
                // 0.0 and 0.0 respectively.
                return Float.valueOf(0.5f);
            }
            case 1: {
                return TextStyles.createBoldStyle();
            }
            case 2: {
                CardStack.Companion companion = CardStack.instance;
                return Float.valueOf(1.0f);
            }
            case 3: {
                WebCardView.Companion companion = WebCardView.companion;
                // Returns Kotlin's read-only empty list; unlike mode 5, it cannot be added to.
                return kotlin.collections.CollectionsKt.emptyList();
            }
            case 4: {
                int j = TickMark.DEFAULT_SIZE;
                return Float.valueOf(0.0f);
            }
            case 5: {
                int i = FormSupport.fieldCount;
                // Returns a new, empty ArrayList on each call, so callers never share one list
                // between invocations.
                return new ArrayList();
            }
            case 6: {
                // Modes 6 through 25 each return whatever one ComponentRegistry lazy accessor
                // gives. Renumbering a case changes which object a caller receives.
                return ComponentRegistry.lazyDepositModule();
            }
            case 7: {
                return ComponentRegistry.lazyNavigation();
            }
            case 8: {
                return ComponentRegistry.lazyGeolocation();
            }
            case 9: {
                return ComponentRegistry.lazyLateralSwitcher();
            }
            case 10: {
                return ComponentRegistry.lazyOpenAccount();
            }
            case 11: {
                return ComponentRegistry.lazyStartupModule();
            }
            case 12: {
                return ComponentRegistry.lazySportsbook();
            }
            case 13: {
                return ComponentRegistry.lazyHeaderView();
            }
            case 14: {
                return ComponentRegistry.lazyRacingNavBar();
            }
            case 15: {
                return ComponentRegistry.lazyPushNotifications();
            }
            case 16: {
                return ComponentRegistry.lazyForms();
            }
            case 17: {
                return ComponentRegistry.lazyMembersMenu();
            }
            case 18: {
                return ComponentRegistry.lazyMainModule();
            }
            case 19: {
                return ComponentRegistry.lazyAlerts();
            }
            case 20: {
                return ComponentRegistry.lazyAtoZMenu();
            }
            case 21: {
                return ComponentRegistry.lazyFooterView();
            }
            case 22: {
                return ComponentRegistry.lazyAtoZMenuConfig();
            }
            case 23: {
                return ComponentRegistry.lazySearch();
            }
            case 24: {
                return ComponentRegistry.lazyCardStack();
            }
            case 25: {
                return ComponentRegistry.lazyPreferences();
            }
            case 26: {
                int i = LateralSwitcherController.DEFAULT_PADDING;
                return Float.valueOf(0.0f);
            }
            case 27: {
                // Mode 27 yields Kotlin's Unit singleton, the value Kotlin uses for a function
                // that returns nothing.
                return Unit.INSTANCE;
            }
        }
        // Reached by every mode outside 0 to 27, since each case returns and none falls through to
        // here.
        return AlertsPopupView.getTextStyle();
    }
}
