/*
 * Single-method callback for signalling that an action has finished.
 */
package com.calbeza.openaccountmodule

interface ActionListener {
    fun onActionDone()
}
