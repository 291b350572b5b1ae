/*
 * Keeps a DelegateList of config listeners and calls onUpdate on each one when notifyListeners
 * runs. Adding, removing and listing delegates all pass straight through to that list.
 */
package com.calbeza.gen6.data

import delegation.Delegable
import delegation.DelegateList

class ListenerBroadcaster : Delegable<PushedConfigListener> {

    private val listeners = DelegateList<PushedConfigListener>()

    override fun addDelegate(delegate: PushedConfigListener) {
        listeners.addDelegate(delegate)
    }
    override fun removeDelegate(delegate: PushedConfigListener) {
        listeners.removeDelegate(delegate)
    }
    fun notifyListeners() {
        for (listener in listeners.delegates) {
            listener.onUpdate()
        }
    }

    override fun getDelegates(): ArrayList<PushedConfigListener> = listeners.getDelegates()
}
