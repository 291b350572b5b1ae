/*
 * Captures two objects and exposes a one-argument Kotlin function over them. Kind 0 forwards
 * viewport metrics together with an onboarding screen and its logo header. Any other kind shows a
 * blank-field error built from validator parameters, a Context and the incoming string.
 */
package com.calbeza.openaccountmodule;

import android.content.Context;

import com.calbeza.formlib.ValidatorFuncParams;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class OpenAccountBindFunction implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        if (this.kind == 0) {
            return OnboardingScreen.callSizeChanged((OnboardingScreen) this.first, (LogoHeader) this.second, (ViewportMetrics) obj);
        }
        return OpenAccountValidatorsKt.showBlankFieldErrorFromString((ValidatorFuncParams) this.first, (Context) this.second, (String) obj);
    }

    /**
     * Kind comes first in this constructor, unlike the single-target wrappers in this document.
     */
    public OpenAccountBindFunction(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }
}
