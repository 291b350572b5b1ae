/*
 * Zero-argument action on a stored component view. Its selector picks among four view operations:
 * GreenScreen's fade-in, LocationSetupView's settings subscription, StartupSplashView's intro, and
 * NotificationsSetupView's dismiss request. The result of the chosen static method is returned.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StartupSupplier7 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupSupplier7(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GreenScreen.showFadeInAction((GreenScreen) this.target);
            case 1:
                return LocationSetupView.subscribeFromSettingsRef((LocationSetupView) this.target);
            case 2:
                return StartupSplashView.playIntro((StartupSplashView) this.target);
            // Any selector outside 0 to 2 reaches this branch, so the target must then be a
            // NotificationsSetupView.
            default:
                return NotificationsSetupView.requestDismiss((NotificationsSetupView) this.target);
        }
    }
}
