/*
 * Callback, visible only within this module, that receives a GlobalAlertsResponse.
 */
package com.calbeza.membersmenumodule

import com.calbeza.pushnotificationslib.GlobalAlertsResponse

internal interface GlobalAlertListener {
    fun onGlobalAlertsReceived(globalAlerts: GlobalAlertsResponse)
}
