/*
 * Passes a list of shortcuts to ShortcutManager.setDynamicShortcuts, which replaces the app's
 * current dynamic shortcuts.
 */
package com.calbeza.mainmodule;

import android.content.pm.ShortcutManager;

import java.util.ArrayList;

public final class ShortcutPublisher {
    public static void setShortcuts(ShortcutManager shortcutManager, ArrayList arrayList) {
        shortcutManager.setDynamicShortcuts(arrayList);
    }
}
