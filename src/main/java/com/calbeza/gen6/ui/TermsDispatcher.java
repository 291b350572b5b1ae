/*
 * Stateless one-argument Kotlin function. Kinds 0 and 1 ease a Float with circular and standard
 * in-out curves, kind 2 passes ViewportMetrics to HeaderModule.applyContainerHeight, kind 3 passes
 * a byte array to OffersManager.OffersApi.onReloadResponse, and any other kind passes a String to
 * FieldReferAFriendTerms.onTermsError.
 */
package com.calbeza.gen6.ui;

import com.calbeza.headermodule.HeaderModule;
import com.calbeza.membersmenumodule.OffersManager;
import com.calbeza.openaccountmodule.FieldReferAFriendTerms;

import kotlin.jvm.functions.Function1;

public final class TermsDispatcher implements Function1 {
    public final int kind;

    public TermsDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Every branch casts its argument, so the caller must pair each kind with the matching
        // argument type.
        switch (this.kind) {
            case 0:
                return CircularEasing.easeIn((Float) value);
            case 1:
                return Easing.easeInOut((Float) value);
            case 2:
                return HeaderModule.applyContainerHeight((ViewportMetrics) value);
            case 3:
                return OffersManager.OffersApi.onReloadResponse((byte[]) value);
            default:
                return FieldReferAFriendTerms.onTermsError((String) value);
        }
    }
}
