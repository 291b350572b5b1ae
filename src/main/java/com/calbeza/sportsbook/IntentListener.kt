package com.calbeza.sportsbook

import android.content.Intent

/**
 * Lifecycle and new-intent hooks with empty default bodies, so implementers override only the ones
 * they need.
 */
interface IntentListener {
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onNewIntent(intent: Intent) {}
}
