/*
 * Declares a single no-argument action that callers trigger through run().
 */
package com.calbeza.mainmodule

interface ActionCallback {

    fun run()
}
