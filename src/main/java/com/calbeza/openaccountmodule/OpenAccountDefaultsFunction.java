/*
 * Provides default values for several screens as one Kotlin Function0 keyed by kind. Most kinds
 * return a boxed Float of 0 or 1, and one returns a new LinkedHashMap. The rest defer to static
 * helpers for a form-advance reference or a text style. Kind is the only stored state.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.racingswitcher.RacingSwitcherView3;
import com.calbeza.sportsbook.MainActivity;
import com.calbeza.startupmodule.LaunchAppView;
import com.calbeza.startupmodule.LogoFadeView;
import com.calbeza.startupmodule.StemBannerView;
import com.calbeza.startupmodule.UpdateInstructionsView;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class OpenAccountDefaultsFunction implements Function0 {
    public final int kind;

    public OpenAccountDefaultsFunction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                return OpenAccountView2.advanceToNextFormRef();
            case 1:
                QuickDepositView2.TextFormats textFormats = QuickDepositView2.Companion;
                // Kinds 1, 4 and 6 yield 0.0f, while kind 5 and every kind above 6 yield 1.0f.
                return Float.valueOf(0.0f);
            case 2:
                return RacingSwitcherView3.smallStyleBridge();
            case 3:
                MainActivity.Companion companion = MainActivity.companion;
                // Each call returns a new empty map, so filling one does not affect maps returned
                // by other calls.
                return new LinkedHashMap();
            case 4:
                int logoSize = LogoFadeView.LOGO_SIZE;
                return Float.valueOf(0.0f);
            case 5:
                int buttonHeight = LaunchAppView.LaunchAppButton.BUTTON_HEIGHT;
                return Float.valueOf(1.0f);
            case 6:
                int bannerHeight = StemBannerView.BANNER_HEIGHT;
                return Float.valueOf(0.0f);
            // Any kind of 7 or more returns 1.0f.
            default:
                int padding = UpdateInstructionsView.PADDING;
                return Float.valueOf(1.0f);
        }
    }
}
