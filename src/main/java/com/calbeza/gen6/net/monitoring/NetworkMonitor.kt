/*
 * Singleton that watches the platform ConnectivityManager and tells ConnectivityListener2
 * delegates when the device gains or loses a network. start must run first: it registers the
 * network callback, points the debouncer at a connected post, and on Android S and later creates a
 * NetworkStatusMonitor for logging. The callback tracks active networks in a list. The first
 * network posts connected to the main looper at once, further ones restart the debouncer, and
 * losing the last one reports disconnected directly. Each state change also updates stateHolder
 * and logs the network status.
 */
package com.calbeza.gen6.net.monitoring

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.CountdownTimer
import logging.EntryType
import logging.LogLevel
import delegation.Delegable
import delegation.DelegateList

class NetworkMonitor private constructor(): Delegable<ConnectivityListener2> {

    var statusMonitor: ConnectivityStatusMonitor? = null

    private var connectivityManager: ConnectivityManager? = null

    companion object {
        private val instance: NetworkMonitor = NetworkMonitor()

        /**
         * Set only by start on API level S (31) and above; below S it stays null and the legacy
         * logger is used.
         */
        private var listener: NetworkStatusMonitor? = null

        fun addDelegate(delegate: ConnectivityListener2) {
            instance.addDelegate(delegate)
        }

        /**
         * Lets outside code drive the callback's unavailable path: networks are cleared and
         * disconnected is reported.
         */
        fun onNetworkUnavailable() {
            instance.callback.onUnavailable()
        }

        /**
         * Skips onAvailable, so nothing is added to activeNetworks; with an empty list the size is
         * 0, not 1, so connected goes through the debouncer instead of being posted at once.
         */
        fun onNetworkAvailable() {
            instance.callback.handleAvailable()
        }

        fun hasDelegate(delegate: ConnectivityListener2): Boolean {
            return instance.getDelegates().contains(delegate)
        }

        fun clearDelegates() {
            instance.getDelegates().clear()
            // Also unregisters the callback, so no system events arrive until start registers it
            // again.
            instance.connectivityManager?.unregisterNetworkCallback(instance.callback)
        }

        fun getState(): ConnectivityState {
            return instance.stateHolder.state
        }

        /**
         * Until this runs, connectivityManager is null and debouncer.onFinished is unset. A second
         * call without clearDelegates registers the same callback again, which ConnectivityManager
         * rejects.
         */
        fun start(context: Context) {
            instance.connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            instance.connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), instance.callback)
            instance.debouncer.onFinished = { instance.postToMainLooper() }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                listener = NetworkStatusMonitor(context)
            }
        }

        fun isConnected() : Boolean{
            return instance.stateHolder.state == ConnectivityState.connected
        }

        fun removeDelegate(delegate: ConnectivityListener2) {
            instance.removeDelegate(delegate)
        }

        fun setStatusMonitor(connectivityStatusMonitor: ConnectivityStatusMonitor) {
            instance.statusMonitor = connectivityStatusMonitor
        }
    }

    private val delegates = DelegateList<ConnectivityListener2>()

    override fun addDelegate(delegate: ConnectivityListener2) {
        delegates.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: ConnectivityListener2) {
        delegates.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<ConnectivityListener2> {
        return delegates.getDelegates()
    }

    private val stateHolder: ConnectivityStateStore = ConnectivityStateStore()

    /**
     * Networks reported available and not yet lost. Its size decides whether handleAvailable posts
     * at once or debounces, and an empty list makes onLost report disconnected.
     */
    private val activeNetworks: ArrayList<Network> = ArrayList<Network>()


    /**
     * Connected is always delivered on the main thread, whatever thread the callback ran on.
     */
    private fun postToMainLooper() {
        android.os.Handler(Looper.getMainLooper()).post {
            notifyConnected()
        }
    }

    private fun notifyConnected() {
        // toList copies the delegates, so a delegate can add or remove itself during the call
        // without disturbing the loop.
        for(delegate in getDelegates().toList()) {
            delegate.onConnectivityStateChanged(ConnectivityState.connected)
        }
    }

    /**
     * Used below Android S; adds cellular and wifi transport flags only when capabilities are
     * given.
     */
    private fun logLegacyNetworkStatus( networkCapabilities: NetworkCapabilities?){
        var message = "Network Status: ${stateHolder.state}, Expensive: ${stateHolder.isEnabled},\n"

        if (networkCapabilities!= null){
            val hasCellularConnection = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            message += "Network has cellular connection: $hasCellularConnection,\n"

            val hasWifiConnection = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            message += "Network has wifi connection: $hasWifiConnection,\n"
        }

        GlobalState.logger.log(
            "Network Status Changed Legacy",
            LogLevel.INFO,
            metaData = mapOf("Network Status" to message),
            entryType = EntryType.CONNECTION_ENTRY
        )
    }

    /**
     * A non-null state replaces stateHolder.state, and given capabilities set isEnabled to true
     * for a metered network, one without NOT_METERED. For example, onCapabilitiesChanged passes
     * only capabilities, so the state stays and only the metered flag changes. Logging runs on
     * every call.
     */
    private fun applyState(state: ConnectivityState? = null, networkCapabilities: NetworkCapabilities?= null) {
        networkCapabilities?.apply {
            //enable monitor is expensive
            stateHolder.isEnabled = !networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }

        state?.let { stateHolder.state = state }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listener?.logNetworkStatus(
                    stateHolder.state.toString(), stateHolder.isEnabled,
                    networkCapabilities = networkCapabilities
                )
        } else{
            logLegacyNetworkStatus(networkCapabilities)}
    }

    /**
     * Restarted on each extra network, so a burst of onAvailable calls ends in one connected post
     * when it finishes; start sets its onFinished.
     */
    private var debouncer: CountdownTimer = CountdownTimer(1f)

    private val callback = object : ConnectivityManager.NetworkCallback() {


        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Added before handleAvailable so the first network makes the size exactly 1. The list
            // is not deduplicated, so a network reported twice counts twice.
            activeNetworks.add(network)
            handleAvailable()
        }

        fun handleAvailable() {
            applyState(ConnectivityState.connected)
            if (activeNetworks.size == 1) {
                postToMainLooper()
            } else {
                //update periodically
                debouncer.reset()
                debouncer.start()
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            applyState( networkCapabilities = networkCapabilities)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (activeNetworks.isNotEmpty()) {
                val iterator = activeNetworks.iterator()
                while (iterator.hasNext()) {
                    // Removes every entry equal to the lost network, so duplicates leave together.
                    if (iterator.next() == network) {
                        iterator.remove()
                    }
                }
            }
            if (activeNetworks.isEmpty()) {
                // Disconnected is delivered directly on the callback's thread, not posted to the
                // main looper like connected.
                applyState(ConnectivityState.disconnected)
                for(callback in getDelegates()) {
                    callback.onConnectivityStateChanged(ConnectivityState.disconnected)
                }
            } else {
                // The lost network's capabilities may be null, in which case only the log runs. A
                // pending debounce is cancelled and connected is posted at once for the remaining
                // networks.
                applyState(networkCapabilities = connectivityManager?.getNetworkCapabilities(network))
                debouncer.stop()
                postToMainLooper()
            }

        }

        override fun onUnavailable() {
            super.onUnavailable()
            // Treated like losing the last network: state becomes disconnected, all tracked
            // networks are dropped and every delegate is told.
            applyState(ConnectivityState.disconnected)
            activeNetworks.clear()
            for (callback in getDelegates()) {
                callback.onConnectivityStateChanged(ConnectivityState.disconnected)
            }
        }
    }

}
