/*
 * Starts the AppsFlyer SDK with an AttributionListener that reports back to this object, then
 * forwards the first attribution outcome to the delegate. A 15-second timer reports failure
 * instead if nothing arrives first. The initialized flag makes whichever of the two comes first
 * the only result passed on. Calling start sets all of this going.
 */
package com.calbeza.appsflyermodule

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.calbeza.gen6.ui.after

class AppsFlyerInitializer(
    private val delegate: AffiliateCallback,
    private val application: Application
) : AffiliateCallback {

    private var initialized = false

    override fun onResult(success: Boolean, affiliateCode: String?) {
        // Later listener callbacks are dropped, and so is any callback that arrives after the
        // fallback has fired.
        if (initialized) return
        initialized = true
        delegate.onResult(success, affiliateCode)
    }

    fun start() {
        val listener = AttributionListener(this)
        val appsFlyerInstance = AppsFlyerLib.getInstance().apply {
            setDebugLog(false)
            init(
                devKey,
                listener,
                application.applicationContext
            )
        }

        appsFlyerInstance.start(
            application,
            devKey
        )

        // Reports failure if no attribution result arrives within 15 seconds.
        after(15.0f, ::fireFallback)
    }

    private fun fireFallback() {
        if (!initialized) {
            initialized = true
            delegate.onResult(false, null)
        }
    }

    companion object {
        private const val devKey = "YOUR_APPSFLYER_DEV_KEY"
    }
}
