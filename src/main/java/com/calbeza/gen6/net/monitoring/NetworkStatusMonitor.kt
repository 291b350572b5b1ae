/*
 * Logs network status changes to the app logger, adding the cellular generation reported by the
 * telephony service. On construction it registers a display-info callback on its own single-thread
 * executor; each callback updates the cached networkType and writes a log entry straight away.
 * Callers invoke logNetworkStatus with the current status and capabilities. The cellular line in
 * those entries reuses whatever networkType the callback last stored, so the order of callbacks
 * and calls decides which generation appears.
 */
package com.calbeza.gen6.net.monitoring

import android.content.Context
import android.net.NetworkCapabilities
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import com.calbeza.gen6.data.GlobalState
import logging.EntryType
import logging.LogLevel
import java.util.concurrent.Executors

class NetworkStatusMonitor(context: Context) {
    private val displayInfoCallback: DisplayInfoCallback
    private var telephonyManager: TelephonyManager
    var networkStatus: String = ""
    var connected: Boolean = false
    /**
     * Starts as UNSPECIFIED and only the display-info callback updates it, so entries logged
     * before the first callback report UNSPECIFIED.
     */
    private var networkType: NetworkType = NetworkType.UNSPECIFIED

    enum class NetworkType {
        TYPE_3G_OR_LOWER,
        TYPE_4G,
        TYPE_5G,
        UNSPECIFIED
    }

    private inner class DisplayInfoCallback : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            networkType = toNetworkType(telephonyDisplayInfo.networkType)
            logNetworkStatus(networkStatus, connected, null, telephonyDisplayInfo)
        }
    }

    init {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        displayInfoCallback = DisplayInfoCallback()
        telephonyManager.registerTelephonyCallback(
            Executors.newSingleThreadExecutor(),
            displayInfoCallback
        )
    }

    // Maps a telephony network type to the coarse generation reported in the logs
    private fun toNetworkType(type: Int): NetworkType {
        // For example NETWORK_TYPE_LTE maps to TYPE_4G, while any code not listed, such as
        // NETWORK_TYPE_UNKNOWN, falls to UNSPECIFIED.
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.TYPE_3G_OR_LOWER
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.TYPE_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.TYPE_5G
            else -> NetworkType.UNSPECIFIED
        }
    }

    fun logNetworkStatus(
        networkStatus: String,
        isExpensive: Boolean,
        networkCapabilities: NetworkCapabilities?,
        cellNetworkChange: TelephonyDisplayInfo? = null
    ) {
        var messageBody = "Network Status: $networkStatus, Expensive: $isExpensive,\n"
        // Capability lines are added only when capabilities are passed; the display-info callback
        // passes null, so its entries carry just the status line and the cell change.
        networkCapabilities?.let {
            val isCellular = it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            messageBody += "Network has cellular connection: $isCellular,\n"
            if (isCellular) {
                val networkTypeStr = networkType.name
                messageBody += "Network type: $networkTypeStr,\n"
            }

            val isWifi = it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            messageBody += "Network has wifi connection: $isWifi,\n"
        }

        // Unlike the cellular line above, this converts the passed display info directly instead
        // of reading the cached networkType, and it adds no trailing newline.
        cellNetworkChange?.let {
            val cellNetworkType = toNetworkType(it.networkType)
            messageBody += "Cell network changed: $cellNetworkType"
        }

        val fields = mapOf("Network Status" to messageBody)

        GlobalState.AppLogger.logger.log(
            "Network Status Changed",
            LogLevel.INFO,
            fields,
            entryType = EntryType.CONNECTION_ENTRY
        )
    }
}
