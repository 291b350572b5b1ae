/*
 * Supplies constants and requested objects with no captured state besides the selector, in the
 * same shape as CollectionSupplier but with a different set of registry factories. Selectors 1 to
 * 21 each return the result of one ComponentRegistry factory. Selectors 22 and 24 pass through the
 * results of a popup and a header handler, and 28 returns the TextStyles buildLargeLeft result.
 * The remaining selectors return boxed Float constants. Any selector outside 0 to 28 falls through
 * to the default.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.ui.PopupManager;
import com.calbeza.headermodule.HeaderView2;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.LateralSwitcherItem3;
import com.calbeza.lateralswitcher.LateralSwitcherPopup;
import com.calbeza.loginmodule.AuthFailedView;
import com.calbeza.mainmodule.TextStyles;
import com.calbeza.membersmenumodule.AlertsSection;

public final class ValueProvider implements kotlin.jvm.functions.Function0 {
    public final int selector;

    public ValueProvider(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            // Selector 0 returns the constant 1.0 on every call.
            case 0: {
                return Float.valueOf(1.0f);
            }
            case 1:
                return ComponentRegistry.createStore();
            case 2:
                return ComponentRegistry.createCache();
            case 3:
                return ComponentRegistry.createTopicMap();
            case 4:
                return ComponentRegistry.createStemCache();
            case 5:
                return ComponentRegistry.createSubscriptionMap();
            case 6:
                return ComponentRegistry.createListenerList();
            case 7:
                return ComponentRegistry.createObserverSet();
            case 8:
                return ComponentRegistry.createPendingQueue();
            case 9:
                return ComponentRegistry.createUpdateQueue();
            case 10:
                return ComponentRegistry.createDelegateList();
            case 11:
                return ComponentRegistry.createHandlerMap();
            case 12:
                return ComponentRegistry.createRequestCache();
            case 13:
                return ComponentRegistry.createResponseCache();
            case 14:
                return ComponentRegistry.createSessionStore();
            case 15:
                return ComponentRegistry.createConfigStore();
            case 16:
                return ComponentRegistry.createPreferenceStore();
            case 17:
                return ComponentRegistry.createStateMap();
            case 18:
                return ComponentRegistry.createEventQueue();
            case 19:
                return ComponentRegistry.createCallbackList();
            case 20:
                return ComponentRegistry.createTimerMap();
            case 21:
                return ComponentRegistry.createTaskQueue();
            case 22:
                // The popup handler is called with no arguments, and its return value becomes the
                // supplied value.
                return PopupManager.PopupActions.onTouchesBegan();
            // The remaining Float branches return 0.0 for 23, 26, 27 and the default, and 1.0 for
            // 25.
            case 23: {
                int companion = LoggedInHeaderView2.Companion;
                return Float.valueOf(0.0f);
            }
            case 24:
                // The header handler is called with no arguments, and its return value is passed
                // through unchanged.
                return HeaderView2.onOpenAccountTapped();
            case 25: {
                int companion = LateralSwitcherPopup.Companion;
                return Float.valueOf(1.0f);
            }
            case 26: {
                LateralSwitcherItem3.Companion companion = LateralSwitcherItem3.Companion;
                return Float.valueOf(0.0f);
            }
            case 27: {
                AuthFailedView.Companion companion = AuthFailedView.Companion;
                return Float.valueOf(0.0f);
            }
            case 28:
                return TextStyles.buildLargeLeft();
            // Negative or out-of-range selectors land here and return 0.0, the same as selectors
            // 23, 26 and 27.
            default: {
                int companion = AlertsSection.Companion;
                return Float.valueOf(0.0f);
            }
        }
    }
}
