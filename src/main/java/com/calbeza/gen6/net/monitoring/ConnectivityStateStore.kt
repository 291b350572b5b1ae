/*
 * Holds the current connectivity state and an enabled flag; assigning a state calls the listener's
 * notifyStateChanged only when the value differs from the old one.
 */
package com.calbeza.gen6.net.monitoring

class ConnectivityStateStore {
    var isEnabled: Boolean = false

    private var listener: ConnectivityStatusMonitor? = null
    var state: ConnectivityState = ConnectivityState.unknown
        set(value) {
            val oldValue = field
            field = value

            if (oldValue != value) {
                listener?.notifyStateChanged(value)
            }
        }
}
