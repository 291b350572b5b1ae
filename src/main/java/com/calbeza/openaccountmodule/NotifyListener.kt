/*
 * Single-method callback for telling a listener something has changed.
 */
package com.calbeza.openaccountmodule

interface NotifyListener {
    fun onNotify()
}
