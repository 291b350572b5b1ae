/*
 * Zero-argument Kotlin function that holds a target and two arguments and, on invoke, passes all
 * three to one of three static methods chosen by kind. Kind 0 goes to
 * FormFieldProcessor.processFieldList, kind 1 goes to GeolocationService.defaultFallbackLogged,
 * and any other kind goes to RacesNavBar.invokeBindBackward.
 */
package com.calbeza.formlib;

import com.calbeza.geolocationmodule.AppConfigResponse;
import com.calbeza.geolocationmodule.GeolocationService;
import com.calbeza.racingnavbar.RacesNavBar;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ArgThunk0 implements Function0 {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Takes target before kind, and passes the two trailing arguments on in the same order.
     */
    public ArgThunk0(Object target, int kind, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The casts run only at invoke time, so a target or argument of the wrong type for the
        // kind throws ClassCastException then, not at construction.
        switch (this.kind) {
            case 0:
                return FormFieldProcessor.processFieldList((FormFieldProcessor) this.target, (FormField2) this.first, (List) this.second);
            case 1:
                return GeolocationService.defaultFallbackLogged((GeolocationService) this.target, (AppConfigResponse) this.first, (String) this.second);
            default:
                return RacesNavBar.invokeBindBackward((RacesNavBar) this.target, (RacesNavBar.OfferRace) this.first, (RacesNavBar.OfferRace) this.second);
        }
    }
}
