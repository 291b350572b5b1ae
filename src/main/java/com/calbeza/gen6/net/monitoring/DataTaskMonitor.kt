/*
 * Turns each data task result into an offline flag and tells the status monitor only when that
 * flag flips. An error marks the app offline and sends disconnected. A success sends connected
 * only if the app was offline before, so with offline starting false the first success sends
 * nothing.
 */
package com.calbeza.gen6.net.monitoring

import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import okhttp3.Request

class DataTaskMonitor {

    var statusMonitor: ConnectivityStatusMonitor? = null
    private var offline: Boolean = false

    fun onTaskResult(request: Request?, error: Error? = null) {
        if(error != null) {
            GlobalState.logger.log("DataTask received Error", LogLevel.INFO, mapOf("Error" to "${error.message} -> ${error.cause}", "Request" to "$request"))
            updateState(true)
        } else {
            updateState(false)
        }
    }

    private fun updateState(value: Boolean) {
        // If statusMonitor is null, the flip is logged but not delivered, and the flag still
        // changes.
        if (offline != value) {
            GlobalState.logger.log(
                "HttpMonitor: Connection changed",
                LogLevel.INFO,
                mapOf("From" to "$offline", "" to "$value")
            )
            when (value) {
                true -> {
                    statusMonitor?.notifyStateChanged(ConnectivityState.disconnected)
                }

                false -> {
                    statusMonitor?.notifyStateChanged(ConnectivityState.connected)
                }
            }
        }
        // Assigned after the log so its From entry shows the previous value.
        offline = value
    }
}
