/*
 * Single-method callback that ListenerBroadcaster invokes whenever notifyListeners runs.
 */
package com.calbeza.gen6.data

interface PushedConfigListener {
    fun onUpdate()
}
