/*
 * Creates hint bubbles and holds one shared anchor. HintBubble falls back to this anchor when its
 * own target has left the tree.
 */
package com.calbeza.tabbarmodule.hint

import android.content.Context
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.tabbarmodule.SportsTabItem

object HintManager {
    internal var pendingAnchor: ComponentView? = null

    fun setPendingAnchor(anchor: ComponentView?) {
        pendingAnchor = anchor
    }
    fun clearPendingAnchor() {
        pendingAnchor = null
    }
    fun showHint(context: Context, anchor: ComponentView? = null) {
        (UserPreferences.getAdditionalPref<HintPreferences>()).tourHintEnabled = false
        // The argument wins, then the pending anchor; with neither, no bubble is made.
        val finalAnchor = anchor ?: pendingAnchor ?: return
        HintBubble(context).apply {
            target = finalAnchor
            // Only the sports tab gets a text key.
            mlKey = if (finalAnchor is SportsTabItem) "touchandhold" else ""
            showAfterDelay()
        }
    }
}
