/*
 * Listener for match-alert changes: the subscription list and the device id.
 */
package com.calbeza.pushnotificationslib

internal interface MatchAlertsDelegate {
    fun onAlertsUpdated(data: List<ClassificationSubscription>)
    fun onDeviceIdChanged(deviceId: String)
}
