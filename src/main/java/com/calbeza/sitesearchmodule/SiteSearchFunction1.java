/*
 * A Function1 that casts its argument to String, passes it to
 * SiteSearchConfig.onAsianCountriesChanged and returns Unit.
 */
package com.calbeza.sitesearchmodule;

import kotlin.jvm.functions.Function1;

public final class SiteSearchFunction1 implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        SiteSearchConfig.onAsianCountriesChanged(str);
        return kotlin.Unit.INSTANCE;
    }
}
