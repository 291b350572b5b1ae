/*
 * Stateless one-argument Kotlin function with eight routes chosen by kind. Each route is a single
 * static call that casts the argument and returns the result. Kind 0 takes a TopicStem, 1 a
 * Map.Entry, 2 a ViewportMetrics, 3 a BitmapImageView and 4 a Tap; kinds 5, 6 and any higher kind
 * take a String.
 */
package com.calbeza.gen6.data;

import app.cardconfig.CardConfigLoader;
import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.gen6.util.Logger;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.LateralHeaderCard;
import com.calbeza.openaccountmodule.KeyboardAwareFormView;
import com.calbeza.sitesearchmodule.RecentSearchesHeader;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class DataMapper implements Function1 {
    public final int kind;

    public DataMapper(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The default branch catches every kind from 7 up, so a kind outside 0 to 6 still runs
        // CardConfigLoader.onWebLinksError instead of failing.
        switch (this.kind) {
            case 0:
                return MessageParser.nodeName((TopicStem) value);
            case 1:
                return Logger.metaEntryText((Map.Entry) value);
            case 2:
                return LoggedInHeaderView2.handleHeaderHeightChangedAction((ViewportMetrics) value);
            case 3:
                return LateralHeaderCard.onIconCollapsed((BitmapImageView) value);
            case 4:
                return KeyboardAwareFormView.HeaderBarView.onCrossTap((Tap) value);
            // Kinds 5 and 6 and the default branch all take Strings, so the cast cannot catch a
            // wrong kind among them; only the kind value decides which formatter runs.
            case 5:
                return RecentSearchesHeader.toUpperCase2((String) value);
            case 6:
                return FooterTextStyles.StyleFactory.FiscalCodeFooterView.labelNumeroDiConto((String) value);
            default:
                return CardConfigLoader.onWebLinksError((String) value);
        }
    }
}
