/*
 * Zero-argument factory over an untyped target. The selector picks one of three results: building
 * a pulse animation for an arrow icon, fetching a spinner alpha action from a GreenScreen, or
 * creating a LabelView from the target taken as a Context.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class StartupSupplier1 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ StartupSupplier1(Object obj, int i10) {
        this.kind = i10;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                return StartupLogoView.ArrowIconView.createPulseAnimation((StartupLogoView.ArrowIconView) obj);
            case 1:
                return GreenScreen.getSpinnerAlphaAction((GreenScreen) obj);
            default:
                StartupContactView.Companion companion = StartupContactView.Companion;
                // Each call builds a new LabelView, so callers receive a fresh instance rather
                // than a shared one.
                return new com.calbeza.gen6.ui.LabelView((Context) obj);
        }
    }
}
