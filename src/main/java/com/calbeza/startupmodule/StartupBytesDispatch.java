/*
 * Selector-driven Kotlin one-argument function over an untyped target. Three branches unbox a
 * Float and forward it with a cast view to a static helper; selector 2 instead treats the target
 * as a Function1 and the argument as a byte array.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function1;

public final class StartupBytesDispatch implements Function1 {
    public final int selector;
    /**
     * Typed Object rather than a view because selector 2 stores a Function1 here.
     */
    public final Object target;

    public StartupBytesDispatch(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return StartupLogoView2.setIconYTwo((StartupLogoView2) target, floatValue);
                }
            case 1:
                {
                    float floatValue = (Float) argument;
                    return StartupSplashView.SplashIconView.applyScale((StartupSplashView.SplashIconView) target, floatValue);
                }
            case 2:
                return WelcomeScreenView.invokeCallbackRef((Function1) target, (byte[]) argument);
            default:
                {
                    float floatValue = (Float) argument;
                    return GreenScreen.setSpinnerRotationAction((GreenScreen) target, floatValue);
                }
        }
    }
}
