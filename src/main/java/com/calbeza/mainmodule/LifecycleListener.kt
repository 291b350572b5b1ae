/*
 * Declares one callback with no arguments and no result, for implementers to receive an event.
 */
package com.calbeza.mainmodule

interface LifecycleListener {
    fun onLifecycleEvent()
}
