/*
 * Tracks the app picked from the chooser that ShareModule.shareRaf opens, keyed by the RAFShare
 * code.
 */
package com.calbeza.sharemodule

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ShareType

class RAFShareReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or chosen component skips tracking; otherwise package a.b.c is reported
        // as "abc".
        val clickedComponent = intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)

        if (clickedComponent != null) {
            val app = clickedComponent.packageName
            ActionEvents.track(ShareType.RAFShare, "{\"" + ShareType.RAFShare.code + "\": " + "\"${app.replace(".","")}\"}")
        }
    }
}
