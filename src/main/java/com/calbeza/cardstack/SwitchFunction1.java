/*
 * A one-argument Kotlin function whose kind selects the mapping applied to p0. The options are a
 * layout view mapped by LateralSwitcherCard, a Float eased by an elastic in-out or ease-out curve,
 * an offers list error message, or a tap on the open account header's cross. p0 is cast per case,
 * so its type must match the kind.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.Easing2;
import com.calbeza.gen6.ui.ElasticEasings;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.membersmenumodule.OffersManager;
import com.calbeza.openaccountmodule.OpenAccountContainer;

import kotlin.jvm.functions.Function1;

public final class SwitchFunction1 implements Function1 {
    public final int kind;

    public SwitchFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kinds 0 to 3 are explicit; any other value treats p0 as a Tap.
        switch (this.kind) {
            case 0:
                return LateralSwitcherCard.mapView((LayoutView) p0);
            case 1: {
                // The cast is to Float exactly, so a Double or another Number type throws
                // ClassCastException instead of converting.
                Float f = (Float) p0;
                return ElasticEasings.easeInOutElastic(f);
            }
            case 2: {
                Float f = (Float) p0;
                return Easing2.easeOut(f);
            }
            case 3:
                return OffersManager.OffersApi.onOffersListError((String) p0);
            default:
                return OpenAccountContainer.OpenAccountHeader.onCrossTapped((Tap) p0);
        }
    }
}
