/*
 * Declares what the search header reports: a requested term and a clear.
 */
package com.calbeza.sitesearchmodule

interface SearchHeaderDelegate {
    fun onSearchRequested(text: String)

    fun onSearchCleared()
}
