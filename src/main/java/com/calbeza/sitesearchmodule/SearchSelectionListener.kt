/*
 * Callback that receives a selected search string; SiteSearchView hands one to its superclass.
 */
package com.calbeza.sitesearchmodule

interface SearchSelectionListener {
    fun onSearchSelected(search: String)
}
