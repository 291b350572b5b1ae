/*
 * Wraps three unrelated one-argument calls in the Function1 interface. The constructor stores a
 * case index, a receiver and an extra argument. invoke chooses its target by that index and casts
 * the receiver, the extra argument and the incoming value to the types that target expects.
 */
package com.calbeza.biometricloginmodule.biometrics;

import com.calbeza.formlib.FormSubmitAction;
import com.calbeza.formlib.FormFieldProcessor;
import com.calbeza.formlib.FormField;
import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.membersmenumodule.MembersMenuItem3;

import kotlin.jvm.functions.Function1;

public final class BiometricSwitchFunction1 implements Function1 {
    public final int index;
    public final Object receiver;
    public final Object arg;

    public BiometricSwitchFunction1(int i, Object obj, Object obj2) {
        this.index = i;
        this.receiver = obj;
        this.arg = obj2;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.index) {
            case 0:
                return BiometricLogin.savePin((BiometricLogin) this.receiver, (BiometricLogin.SetUpCallback) this.arg, (String) p0);
            case 1:
                // Unboxing throws NullPointerException when p0 is null, and a non-Boolean p0
                // throws ClassCastException before notifyGroup runs.
                boolean shouldSubmit = ((Boolean) p0).booleanValue();
                return FormFieldProcessor.notifyGroup((FormSubmitAction) this.receiver, (FormField) this.arg, shouldSubmit);
            // Every index other than 0 and 1, including negatives, draws the title bar, so an
            // unexpected index doesn't fail here.
            default:
                ViewportMetrics metrics = (ViewportMetrics) p0;
                return MembersMenuItem3.drawTitleBar((ShapeCanvas) this.receiver, (ScaledRect) this.arg, metrics);
        }
    }
}
