/*
 * Holds no target and returns a value picked by selector. Selector 0 gives 0.0F, 1 gives 1.0F, 2
 * returns MainActivity.getScrollBar(), and 3 returns DefaultValues.getAccountNumberStyle(). Any
 * other selector returns the router's getPinLength(). The static getters run on each invoke rather
 * than being cached, so the caller receives their current result.
 */
package com.calbeza.racingswitcher;

import com.calbeza.sharemodule.ShareCardView;
import com.calbeza.sportsbook.MainActivity;

import defaults.DefaultValues;

import kotlin.jvm.functions.Function0;

import app.routing.CloudflareContentRouter;

/**
 * Supplies one of several values, chosen by {@code selector}.
 */
public final class SwitcherDefaultsSupplier implements Function0 {

    public final int selector;

    public SwitcherDefaultsSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    SwitcherCard.Companion companion = SwitcherCard.Companion;
                    // Constant results are autoboxed to Float because invoke returns Object.
                    return 0.0F;
                }

            case 1:
                {
                    ShareCardView.Companion companion = ShareCardView.Companion;
                    return 1.0F;
                }

            case 2:
                return MainActivity.getScrollBar();

            case 3:
                return DefaultValues.getAccountNumberStyle();

            default:
                return CloudflareContentRouter.getPinLength();

        }
    }
}
