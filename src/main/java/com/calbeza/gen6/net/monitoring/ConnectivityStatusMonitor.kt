/*
 * Process-wide singleton that passes connectivity state changes on to registered
 * ConnectivityListener delegates. Creating the instance registers it with NetworkMonitor and
 * builds a DataTaskMonitor that points back at it. Task results reported to taskMonitor therefore
 * become notifyStateChanged calls.
 */
package com.calbeza.gen6.net.monitoring

import delegation.Delegable
import delegation.DelegateList

class ConnectivityStatusMonitor private constructor() : Delegable<ConnectivityListener> {

    companion object {
        private val instance: ConnectivityStatusMonitor = ConnectivityStatusMonitor()
        fun getInstance(): ConnectivityStatusMonitor {
            return instance
        }
    }

    private val listeners = DelegateList<ConnectivityListener>()

    init {
        NetworkMonitor.setStatusMonitor(this)
    }

    override fun addDelegate(delegate: ConnectivityListener) {
        listeners.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: ConnectivityListener) {
        listeners.removeDelegate(delegate)

    }

    override fun getDelegates(): ArrayList<ConnectivityListener> {
        return listeners.getDelegates()
    }

    /**
     * A replacement DataTaskMonitor needs its statusMonitor set, or it sends no notifications.
     */
    var taskMonitor: DataTaskMonitor = DataTaskMonitor().also { it.statusMonitor = this }

    fun notifyStateChanged(state: ConnectivityState) {
        for(delegate in getDelegates()) {
            delegate.onStateChanged(state)
        }
    }
}
