package com.calbeza.cardscannermodule.ocr

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task

/**
 * What the card scanner needs before the camera opens: Google Play services, which the text
 * recogniser runs on.
 */
object ScannerSetup {

    /**
     * A task that succeeds once Play services is ready (asking the user to install or update it
     * where they can), or null when this device can't have it.
     */
    fun prepare(activity: Activity): Task<Void>? {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS && !availability.isUserResolvableError(status)) return null
        return availability.makeGooglePlayServicesAvailable(activity)
    }
}
