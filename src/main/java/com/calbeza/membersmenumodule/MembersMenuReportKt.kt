/*
 * Logs a members_menu_preference event whose bundle carries the toggle name as item_name and the
 * state as item_variant, either "on" or "off".
 */
package com.calbeza.membersmenumodule

import android.os.Bundle
import com.calbeza.gen6.reporting.AppEventLogger

internal fun reportToggle(toggleName: String, state: Boolean) {
    sendToggleEvent(toggleName, state)
}

private fun sendToggleEvent(toggleName: String, state: Boolean) {
    AppEventLogger.instance.logEvent(
        "members_menu_preference",
        Bundle().apply {
            putString("item_name", toggleName)
            putString("item_variant", if (state) "on" else "off")
        }
    )
}
