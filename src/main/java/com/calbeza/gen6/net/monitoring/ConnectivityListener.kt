/*
 * Callback that receives each state ConnectivityStatusMonitor broadcasts.
 */
package com.calbeza.gen6.net.monitoring

interface ConnectivityListener {
    fun onStateChanged(state: ConnectivityState)
}
