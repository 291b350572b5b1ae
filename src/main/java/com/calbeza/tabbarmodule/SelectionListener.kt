/*
 * A listener that is told of a search tab selection and a reset.
 */
package com.calbeza.tabbarmodule

interface SelectionListener {
    fun onItemSelected(selectedItem: SearchTabItem)
    fun onSelectionReset()
}
