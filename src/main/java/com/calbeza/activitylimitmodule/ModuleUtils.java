/*
 * Two helpers: one adds a string's length to a count, and the other formats the configured domain
 * with hostWithScheme.
 */
package com.calbeza.activitylimitmodule;

import com.calbeza.gen6.data.GlobalState;
import com.calbeza.gen6.data.UrlKtKt;

public final class ModuleUtils {

    /**
     * String.valueOf turns null into "null", so (3, null) gives 7, while (3, "abc") gives 6.
     */
    public static final int addStringLength(int i, String str) {
        return String.valueOf(str).length() + i;
    }

    public static final String toDisplayText(GlobalState.Companion companion) {
        return UrlKtKt.hostWithScheme(companion.getConfig().getDomain());
    }
}
