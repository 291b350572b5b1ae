/*
 * Declares a callback interface with one method, run, that takes no arguments and returns nothing.
 */
package com.calbeza.openaccountmodule

interface ActionListener2 {
    fun run()
}
