/*
 * Returns one of four values by selector: 0 gives SwitcherCard.getScrollBottomRef(), 1 gives 0.0F,
 * 2 gives 1.0F, and any other selector gives the router's getCountryId(). Getter results are
 * fetched fresh on each invoke.
 */
package com.calbeza.racingswitcher;

import com.calbeza.startupmodule.LocationSetupView;
import com.calbeza.tabbarmodule.hint.HintBubble;

import kotlin.jvm.functions.Function0;

import app.routing.CloudflareContentRouter;

/**
 * Supplies one of several values, chosen by {@code selector}.
 */
public final class SwitcherInitSupplier implements Function0 {

    public final int selector;

    public SwitcherInitSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return SwitcherCard.getScrollBottomRef();

            case 1:
                {
                    int margin = LocationSetupView.MARGIN;
                    // The 0.0F and 1.0F results reach the caller boxed as Float.
                    return 0.0F;
                }

            case 2:
                {
                    int spacing = HintBubble.DEFAULT_SPACING;
                    return 1.0F;
                }

            default:
                return CloudflareContentRouter.getCountryId();

        }
    }
}
