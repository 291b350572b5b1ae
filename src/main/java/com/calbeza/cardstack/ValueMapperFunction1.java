/*
 * A one-argument Kotlin function whose kind chooses what happens to p0. Kind 0 maps a String key
 * through LateralSwitcherCard, kind 1 eases a Float with a back ease-out curve, and kind 2 logs a
 * latest-version error message. Any other kind passes a Tap to
 * ReloadScreenshotCapturer.ignoreTabModuleEvent.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.BackEasing;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer;

import kotlin.jvm.functions.Function1;

public final class ValueMapperFunction1 implements Function1 {
    public final int kind;

    public ValueMapperFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0) {
        // Any kind other than 0 to 2, negatives included, takes the Tap path, so p0 must then be a
        // Tap.
        switch (this.kind) {
            case 0:
                return LateralSwitcherCard.mapKey((String) p0);
            case 1: {
                Float f = (Float) p0;
                return BackEasing.easeOut(f);
            }
            case 2:
                return VersionChecker.logLatestVersionError((String) p0);
            default:
                return ReloadScreenshotCapturer.ignoreTabModuleEvent((Tap) p0);
        }
    }
}
