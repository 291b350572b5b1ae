/*
 * Logs a connection failure together with a DNS lookup of the host and the capabilities of the
 * active network. The entry records either the resolved address or the lookup error message.
 * Nothing is logged when there is no UI context, no connectivity service or no active network,
 * although the lookup still runs.
 */
package com.calbeza.gen6.net

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.UiState
import java.net.InetAddress
import java.net.UnknownHostException
import logging.LogLevel

class NetworkDiagnostics
{
    @SuppressLint("MissingPermission", "Permissions added at variant XML level")
    fun reportConnectionFailure(host: String)
    {
        val context = UiState.context
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // getByName can block on DNS on the calling thread, and a failed lookup is recorded by its
        // message instead of being thrown.
        val dnsIp = try {
            val addr = InetAddress.getByName(host)
            addr.toString()
        } catch (e: UnknownHostException) {
            e.message.toString()
        }

        if (connectivityManager != null && connectivityManager.activeNetwork != null)
        {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            GlobalState.logger.log(
                "TCPSocketTransportMethod Socket connection failed",
                LogLevel.ERROR,
                mutableMapOf(
                    "Host" to host,
                    "DNS Lookup" to dnsIp,
                    "Network Info" to "${capabilities}"
                ))
        }
    }
}
