/*
 * Returns a value chosen by selector: 0 calls ChangeMeetingView.createTextFormat(), and any other
 * selector returns SiteSearchUnavailableView.getUnavailableStyle(). Both are evaluated fresh on
 * every invoke.
 */
package com.calbeza.racingswitcher;

import com.calbeza.sitesearchmodule.SiteSearchUnavailableView;

import kotlin.jvm.functions.Function0;

/**
 * Supplies one of several values, chosen by {@code selector}.
 */
public final class SwitcherPanelSupplier implements Function0 {

    public final int selector;

    public SwitcherPanelSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return ChangeMeetingView.createTextFormat();
            default:
                return SiteSearchUnavailableView.getUnavailableStyle();
        }
    }
}
