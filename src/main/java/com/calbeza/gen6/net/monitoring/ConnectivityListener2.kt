/*
 * Callback contract that receives the new ConnectivityState when connectivity changes.
 */
package com.calbeza.gen6.net.monitoring

interface ConnectivityListener2 {
    fun onConnectivityStateChanged(connectivityState: ConnectivityState)
}
