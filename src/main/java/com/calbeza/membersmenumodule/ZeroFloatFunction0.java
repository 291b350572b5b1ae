/*
 * Supplier that returns 0.0 after initialising SpinnerButton or AlertsPopupView, or returns a
 * result from one of two static factories.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

public final class ZeroFloatFunction0 implements Function0 {

    public final int classId;

    public ZeroFloatFunction0(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 1 give the same value and differ only in which class they initialise. 3 or
        // any other value returns OfferTermsPopup's body style.
        switch (this.classId) {
            case 0: {
                // reads the field so that the class is initialised
                int init = SpinnerButton.staticInit;
                return Float.valueOf(0.0f);
            }
            case 1: {
                int init = AlertsPopupView.staticInit;
                return Float.valueOf(0.0f);
            }
            case 2:
                return MembersMenuOfferView3.createDefaultBoldFormat();
            default:
                return OfferTermsPopup.createBodyStyle();
        }
    }
}
