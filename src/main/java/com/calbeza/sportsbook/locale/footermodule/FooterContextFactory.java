/*
 * Kotlin no-argument function that builds a new
 * FooterTextStyles.StyleFactory.ImagePopupFooterView.TooltipPopup from the stored Context on every
 * invoke, never reusing one.
 */
package com.calbeza.sportsbook.locale.footermodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class FooterContextFactory implements Function0 {
    public final Context context;

    public FooterContextFactory(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke() {
        return new FooterTextStyles.StyleFactory.ImagePopupFooterView.TooltipPopup(context);
    }
}
