/*
 * Builds one shortcut per ShortcutType value and hands the whole list to
 * ShortcutPublisher.setShortcuts, inside a coroutine launched on the main dispatcher.
 */
package com.calbeza.mainmodule

import android.content.Context
import android.content.pm.ShortcutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppShortcutRouter(
    private val context: Context
) {
    /**
     * Declared nullable and passed to ShortcutPublisher as is, with no null check here.
     */
    private val shortcutManager: ShortcutManager? =
        context.getSystemService(ShortcutManager::class.java)

    fun createShortcuts() {
        CoroutineScope(Dispatchers.Main)
            .launch {
                ShortcutPublisher.setShortcuts(
                    shortcutManager,
                    ArrayList(ShortcutType.values().map {
                        it.createShortcut(context)
                    })
                )
            }
    }
}
