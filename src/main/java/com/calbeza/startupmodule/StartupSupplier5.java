/*
 * Zero-argument function over an untyped target. Depending on the selector, it creates a
 * GreenScreen.Logo from a Context, advances a NotificationPromptView's position, or reloads a
 * StemBannerView's items.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupSupplier5 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ StartupSupplier5(Object obj, int i10) {
        this.kind = i10;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // A new Logo is built on each call, so the target must be a Context when the
                // selector is 0.
                return new GreenScreen.Logo((Context) obj);
            case 1:
                return NotificationPromptView.advancePositionCall((NotificationPromptView) obj);
            default:
                ((StemBannerView) obj).reloadItems();
                // reloadItems has no result, so Unit is returned.
                return Unit.INSTANCE;
        }
    }
}
