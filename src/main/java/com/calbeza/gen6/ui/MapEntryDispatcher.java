/*
 * Stateless one-argument Kotlin function with five routes. Kind 0 eases a Float with
 * BounceEasing.easeIn, kinds 1 and 3 handle a Tap, kind 2 passes a String to
 * AddressLookupField.onSelectError, and any other kind maps a Map.Entry with EntryMapper.map.
 */
package com.calbeza.gen6.ui;

import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import java.util.Map;

import entries.EntryMapper;
import kotlin.jvm.functions.Function1;

public final class MapEntryDispatcher implements Function1 {
    public final int kind;

    public MapEntryDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Kinds 1 and 3 both expect a Tap, so the cast cannot tell them apart; only the kind
        // decides which handler runs.
        switch (this.kind) {
            case 0:
                return BounceEasing.easeIn((Float) value);
            case 1:
                return ReloadScreenshotCapturer.ignoreJalvedorEvent((Tap) value);
            case 2:
                return AddressLookupField.onSelectError((String) value);
            case 3:
                return FooterTextStyles.StyleFactory.LinkFooterView.handleLinkTap((Tap) value);
            default:
                return EntryMapper.map((Map.Entry) value);
        }
    }
}
