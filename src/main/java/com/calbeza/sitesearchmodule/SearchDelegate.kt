/*
 * Receives search field edits: each changed term, plus a separate cleared signal.
 */
package com.calbeza.sitesearchmodule

interface SearchDelegate {
    fun onSearchTermChanged(searchTerm: String)
    fun onSearchCleared()
}
