/*
 * Stateless one-argument Kotlin function with five routes. Kind 0 eases a Float with
 * QuartEasing.easeInOut, kind 1 passes ViewportMetrics to
 * LoggedInHeaderView2.applyHeaderHeightAction, and kind 2 passes a byte array to
 * OffersManager.OffersApi.onInplayOffersResponse. Kind 3 passes a String to
 * SiteSearchView.toUpperCaseInvariant, and any other kind passes a String to the Greek regulatory
 * footer's formatSeparators.
 */
package com.calbeza.gen6.ui;

import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.membersmenumodule.OffersManager;
import com.calbeza.sitesearchmodule.SiteSearchView;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import kotlin.jvm.functions.Function1;

public final class StringDispatcher implements Function1 {
    public final int kind;

    public StringDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Kind 3 and every kind from 4 up take Strings, so a mistaken kind there still passes the
        // cast.
        switch (this.kind) {
            case 0:
                return QuartEasing.easeInOut((Float) value);
            case 1:
                return LoggedInHeaderView2.applyHeaderHeightAction((ViewportMetrics) value);
            case 2:
                return OffersManager.OffersApi.onInplayOffersResponse((byte[]) value);
            case 3:
                return SiteSearchView.toUpperCaseInvariant((String) value);
            default:
                return FooterTextStyles.StyleFactory.GreekRegulatoryFooterView.formatSeparators((String) value);
        }
    }
}
