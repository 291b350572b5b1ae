/*
 * Applies one of four updates to a view as a Kotlin Function1, chosen by kind. Kinds 0, 2 and 3
 * unbox a Float for a spinner rotation, a keyboard frame change or a label move. Kind 1 takes a
 * byte array as an address search response.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OpenAccountViewFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        ComponentView componentView = this.target;
        int kind = this.kind;
        if (kind == 0) {
            float floatValue = ((Float) obj).floatValue();
            int initialRotation = SpinnerView.INITIAL_ROTATION;
            ((SpinnerView) componentView).setRotation(floatValue);
            return Unit.INSTANCE;
        }
        if (kind == 1) {
            return AddressLookupField.onSearchResponse((AddressLookupField) componentView, (byte[]) obj);
        }
        if (kind == 2) {
            float floatValue2 = ((Float) obj).floatValue();
            return OpenAccountPage.onKeyboardFrameChanged((OpenAccountPage) componentView, floatValue2);
        }
        // Kinds 3 and above reach here, so the argument must be a boxed Float.
        float floatValue3 = ((Float) obj).floatValue();
        return AccountTextField.handleLabelMoveDown((AccountTextField) componentView, floatValue3);
    }

    public OpenAccountViewFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
