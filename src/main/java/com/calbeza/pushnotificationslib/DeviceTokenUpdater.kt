/*
 * Sends a JSON POST to the push notifications API that replaces an old push device token with a
 * new one. The caller's callback runs once response bytes arrive. On failure, an error is logged
 * with both tokens and the callback is not invoked.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import logging.LogLevel
import org.json.JSONObject

object DeviceTokenUpdater {

    /**
     * Built once, when the object is first used, so the configured domain is read only at that
     * point.
     */
    private val UPDATE_PATH = GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/updatedeviceid"

    fun updateApnsToken(oldToken: String, newToken: String, successCallback: () -> Unit) {
        val loader = HttpLoader()
        val options = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            contentType = HttpLoader.ContentType.TEXT_JSON
            // Tokens are quoted and escaped as JSON string values
            data = """{ "OldDeviceAddress": ${JSONObject.quote(oldToken)}, "NewDeviceAddress": ${JSONObject.quote(newToken)}}"""
        }
        loader.errorMessageCallback = {
            GlobalState.AppLogger.logger().log("Failed to update apns token", LogLevel.ERROR,
                mapOf("Error" to it, "Old token" to oldToken, "New token" to newToken))
        }
        loader.bytesCallback = { successCallback() }
        loader.executeRequest(UPDATE_PATH, options)
    }
}
