/*
 * Callback contract with one handler for confirm and one for cancel.
 */
package com.calbeza.membersmenumodule

interface ActionListener {
    fun onConfirm()
    fun onCancel()
}
