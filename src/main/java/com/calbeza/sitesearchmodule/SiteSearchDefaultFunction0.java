/*
 * A Function0 that, on each invoke, returns what SearchResultView.Companion.getTextStyle supplies.
 */
package com.calbeza.sitesearchmodule;

import kotlin.jvm.functions.Function0;

public final class SiteSearchDefaultFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        return SearchResultView.Companion.getTextStyle();
    }
}
