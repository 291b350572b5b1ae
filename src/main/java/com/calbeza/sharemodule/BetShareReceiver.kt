/*
 * Receives the broadcast sent after the user picks an app in a bet-share chooser, and records that
 * pick as a BetShare tracking event.
 */
package com.calbeza.sharemodule

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ShareType

class BetShareReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // This is null when no intent arrives or it has no chosen component, and then nothing is
        // tracked.
        val clickedComponent = intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)

        if (clickedComponent != null) {
            val app = clickedComponent.packageName
            // Reports the chosen share target as {"<destination key>": "<package name without dots>"}
            ActionEvents.track(ShareType.BetShare, "{\"" + ShareType.BetShareDestination.code + "\": " + "\"${app.replace(".","")}\"}")
        }
    }
}
