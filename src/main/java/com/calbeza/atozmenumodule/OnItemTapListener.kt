package com.calbeza.atozmenumodule

/**
 * Single-method callback for reporting a tapped classification item.
 */
interface OnItemTapListener {
    fun itemSelected(item: AtoZClassificationItem)
}
