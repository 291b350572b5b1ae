/*
 * Callbacks a search UI fires as it opens, closes, edits, submits, clears or cancels.
 */
package com.calbeza.sitesearchmodule

interface SearchCallback {
    fun onClose()
    fun onOpen()
    fun onSearchChanged(search: String)
    fun onSearchSubmitted(search: String)
    fun onClear()
    fun onCancel()
}
