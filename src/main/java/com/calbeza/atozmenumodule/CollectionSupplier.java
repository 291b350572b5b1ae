/*
 * Supplies default values on demand, with the selector fixed at construction choosing which one
 * invoke returns. The options are a style, an empty ArrayList, a ComponentRegistry factory result,
 * an HttpLoader, a blank main-module state, Unit, or a constant Float. Nothing is captured except
 * the selector, so the result depends only on which branch runs. Selectors 0 to 28 are mapped
 * explicitly, and any other value returns the RacingSwitcherView medium style.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.formlib.FormView;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.gen6.util.LanguageLoader;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.quickdepositmodule.QuickDepositPanel;
import com.calbeza.quickdepositmodule.ThreeDS2ChallengeView;
import com.calbeza.racingswitcher.ChangeMeetingView;
import com.calbeza.racingswitcher.RacingSwitcherView;

import java.util.ArrayList;

import kotlin.Unit;

public final class CollectionSupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;

    public CollectionSupplier(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return Fonts.getDefaultStyle();
            case 1: {
                int companion = FormView.Companion;
                // A new list is built on each call, so two invocations never return the same list
                // instance.
                return new ArrayList<>();
            }
            // Selectors 2 through 21 each delegate to one ComponentRegistry factory and return its
            // result unchanged.
            case 2:
                return ComponentRegistry.createDataStore();
            case 3:
                return ComponentRegistry.createDataCache();
            case 4:
                return ComponentRegistry.createTopicList();
            case 5:
                return ComponentRegistry.createStemList();
            case 6:
                return ComponentRegistry.createSubscriptionList();
            case 7:
                return ComponentRegistry.createListenerMap();
            case 8:
                return ComponentRegistry.createObserverList();
            case 9:
                return ComponentRegistry.createPendingMap();
            case 10:
                return ComponentRegistry.createUpdateMap();
            case 11:
                return ComponentRegistry.createDelegateMap();
            case 12:
                return ComponentRegistry.createHandlerList();
            case 13:
                return ComponentRegistry.createRequestQueue();
            case 14:
                return ComponentRegistry.createResponseQueue();
            case 15:
                return ComponentRegistry.createSessionMap();
            case 16:
                return ComponentRegistry.createConfigMap();
            case 17:
                return ComponentRegistry.createPreferenceMap();
            case 18:
                return ComponentRegistry.createStateList();
            case 19:
                return ComponentRegistry.createEventList();
            case 20:
                return ComponentRegistry.createCallbackMap();
            case 21:
                return ComponentRegistry.createTimerList();
            case 22: {
                LanguageLoader.Companion companion = LanguageLoader.Companion;
                // A new HttpLoader is constructed on every call of this branch.
                return new HttpLoader();
            }
            case 23: {
                LateralSwitcher2.Companion companion = LateralSwitcher2.Companion;
                return new ArrayList<>();
            }
            case 24:
                return MainModule.initBlankState();
            case 25: {
                int companion = OnboardingScreen.Companion;
                return Unit.INSTANCE;
            }
            // Selectors 26, 27 and 28 return boxed Float constants: 0.0 for 26, and 1.0 for 27 and
            // 28.
            case 26: {
                QuickDepositPanel.Companion companion = QuickDepositPanel.Companion;
                return Float.valueOf(0.0f);
            }
            case 27: {
                int companion = ThreeDS2ChallengeView.Companion;
                return Float.valueOf(1.0f);
            }
            case 28: {
                int companion = ChangeMeetingView.Companion;
                return Float.valueOf(1.0f);
            }
            // Any selector outside 0 to 28, including negatives, falls through to the medium
            // style.
            default:
                return RacingSwitcherView.getMediumStyle();
        }
    }
}
