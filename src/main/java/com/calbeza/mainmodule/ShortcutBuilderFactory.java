/*
 * Creates an Android ShortcutInfo.Builder for the given context and shortcut id, setting nothing
 * else on it.
 */
package com.calbeza.mainmodule;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutBuilderFactory {
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }
}
