/*
 * A Function0 whose invoke result depends on lambdaId: 0 returns SiteSearchTextField's placeholder
 * text format, and any other value returns SwitcherItemView's text format.
 */
package com.calbeza.sitesearchmodule;

import com.calbeza.racingswitcher.SwitcherItemView;

import kotlin.jvm.functions.Function0;

public final class SiteSearchFunction0 implements Function0 {
    public final int lambdaId;

    public SiteSearchFunction0(int i) {
        this.lambdaId = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.lambdaId) {
            case 0:
                return SiteSearchTextField.Companion.getPlaceholderTextFormat();
            // Every non-zero id, including negative ones, lands here.
            default:
                return SwitcherItemView.Companion.getTextFormat();
        }
    }
}
