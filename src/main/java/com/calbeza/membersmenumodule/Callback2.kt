package com.calbeza.membersmenumodule

/**
 * Single callback, invoked through onClose2.
 */
interface Callback2 {
    fun onClose2()
}
