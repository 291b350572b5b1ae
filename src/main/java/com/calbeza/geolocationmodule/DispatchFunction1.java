/*
 * Bundles several one-argument callbacks into one Function1. Two captured objects, x and y, and a
 * selector i decide which static helper invoke calls, and the argument passed to invoke becomes
 * that helper's remaining input. Each case casts x, y and the argument to the types it expects, so
 * the creator must pair i with matching objects; a mismatch throws ClassCastException only when
 * invoked. Any i outside 0–4 treats both captures as TopRace values and the argument as a Float.
 */
package com.calbeza.geolocationmodule;

import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.util.CountdownTimer;
import com.calbeza.lateralswitcher.LottoLateralSwitcher;
import com.calbeza.mainmodule.DialogueView;
import com.calbeza.membersmenumodule.LanguageSelector;
import com.calbeza.pushnotificationslib.AlertsAPI;
import com.calbeza.racingnavbar.TopRacesNavBar;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction1 implements Function1 {

    public final int i;
    public final Object x;
    /**
     * x and y change roles by case: in case 0 x is a string and y the service, while in case 1 y
     * is the switcher and x the string.
     */
    public final Object y;

    public DispatchFunction1(int i, Object obj, Object obj2) {
        this.i = i;
        this.x = obj;
        this.y = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (i) {
            case 0:
                String str = (String) x;
                GeolocationService geolocationService = (GeolocationService) y;
                String str2 = (String) obj;

                return GeolocationService.appConfigFailed(str, geolocationService, str2);
            case 1:
                LottoLateralSwitcher lottoLateralSwitcher = (LottoLateralSwitcher) y;
                String str3 = (String) x;
                String str4 = (String) obj;

                return LottoLateralSwitcher.onBreadCrumbRequest(lottoLateralSwitcher, str3, str4);
            case 2:
                CountdownTimer countdownTimer = (CountdownTimer) x;
                DialogueView dialogueView = (DialogueView) y;
                e3.a_2 resultData = (e3.a_2) obj;

                return DialogueView.forwardTimerTick(countdownTimer, dialogueView, resultData);
            case 3:
                String str5 = (String) x;
                LanguageSelector languageSelector = (LanguageSelector) y;
                byte[] bArr = (byte[]) obj;

                return LanguageSelector.setCookieForLanguageAction(languageSelector, str5, bArr);
            case 4:
                HttpLoader httpLoader = (HttpLoader) x;
                Function1 function1 = (Function1) y;
                String str6 = (String) obj;

                return AlertsAPI.requestEventAlerts(httpLoader, function1, str6);
        }

        TopRacesNavBar.TopRace topRace = (TopRacesNavBar.TopRace) x;
        TopRacesNavBar.TopRace topRace2 = (TopRacesNavBar.TopRace) y;
        // Unboxing the argument means a null argument throws NullPointerException here.
        float floatValue = ((Float) obj).floatValue();

        // Invoke applyRaceFormats function
        return TopRacesNavBar.applyRaceFormats(topRace, topRace2, floatValue);
    }

    /**
     * Stores the string in x and the LayoutView in y, the reverse of the argument order, so
     * callers pass the view first while invoke still reads the string from x.
     */
    public DispatchFunction1(LayoutView layoutView, String str, int i) {
        this.i = i;
        this.y = layoutView;
        this.x = str;
    }
}
