package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

/**
 * Kinds 0 and 1 yield 1 and any other kind yields 0; the values are constants and read nothing
 * from views.
 */
public final class ScaleDefaultSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public ScaleDefaultSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int i = StartupLogoView2.ArrowIconView.PULSE_STEP;
                return Float.valueOf(1.0f);
            case 1:
                int i2 = LogoFadeView.DEFAULT_FADE;
                return Float.valueOf(1.0f);
            default:
                int i3 = StartupBannerView.StartupBannerLabel.PADDING;
                return Float.valueOf(0.0f);
        }
    }
}
