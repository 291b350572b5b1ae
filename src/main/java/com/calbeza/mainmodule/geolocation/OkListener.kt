/*
 * Callback contract for the OK button; GeolocationDialogContent implements it.
 */
package com.calbeza.mainmodule.geolocation

internal interface OkListener {
    fun onOkTapped()
}
