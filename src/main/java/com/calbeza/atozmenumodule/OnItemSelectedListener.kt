/*
 * Callback through which a classification item's selection is handed to an owner.
 */
package com.calbeza.atozmenumodule

interface OnItemSelectedListener {
    fun onItemSelected(item: AtoZClassificationItem)
}
