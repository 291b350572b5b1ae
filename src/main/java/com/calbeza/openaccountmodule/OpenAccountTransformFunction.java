/*
 * Adapts four view callbacks to a Kotlin Function1 through a chain of kind checks. Kind 0 passes
 * viewport metrics to a logo header. Kinds 1 and 2 unbox a Float for a form container's measured
 * height or the account view's content offset. Any other kind passes a Tap to an account text
 * field.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class OpenAccountTransformFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        if (kind == 0) {
            return LogoHeader.applyHeightChange((LogoHeader) componentView, (ViewportMetrics) obj);
        }
        if (kind == 1) {
            float floatValue = ((Float) obj).floatValue();
            return FormFieldContainer.applyMeasuredHeight((FormFieldContainer) componentView, floatValue);
        }
        if (kind == 2) {
            float floatValue2 = ((Float) obj).floatValue();
            return OpenAccountView2.setContentOffset((OpenAccountView2) componentView, floatValue2);
        }
        // Kinds 3 and above reach here, so the argument must be a Tap.
        return AccountTextField.handleContentTypeChange((AccountTextField) componentView, (Tap) obj);
    }

    public OpenAccountTransformFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
