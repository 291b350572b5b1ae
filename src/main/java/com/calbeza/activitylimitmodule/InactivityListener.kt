/*
 * Receives the shown logout time and the forced-logout notice from InactivityLimitController.
 */
package com.calbeza.activitylimitmodule

interface InactivityListener {

    fun onTimeUpdate(formattedTime: String)

    fun onTimeExpired()
}
