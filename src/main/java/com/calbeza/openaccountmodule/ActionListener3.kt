/*
 * Declares a single callback, onAction, which takes no arguments and returns nothing.
 */
package com.calbeza.openaccountmodule

interface ActionListener3 {
    fun onAction()
}
