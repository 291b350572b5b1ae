/*
 * Zero-argument function that either creates a GreenScreen.Spinner from a Context target, builds
 * an offset property for a StartupLogoView, or dismisses a NotificationsSetupView and notifies.
 * The selector picks the branch, and the called method's result is returned.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class StartupSupplier6 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ StartupSupplier6(Object obj, int i10) {
        this.kind = i10;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Each invoke with selector 0 constructs a new Spinner rather than reusing one.
                return new GreenScreen.Spinner((Context) obj);
            case 1:
                return StartupLogoView.createOffsetProperty((StartupLogoView) obj);
            default:
                return NotificationsSetupView.dismissAndNotify((NotificationsSetupView) obj);
        }
    }
}
