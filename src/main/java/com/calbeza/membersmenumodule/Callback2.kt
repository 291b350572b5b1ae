package com.calbeza.membersmenumodule

/**
 * Single callback, invoked through onClose.
 */
interface Callback2 {
    fun onClose()
}
