/*
 * SiteSearchConfig notifies this when web search turns on or off for the user's country.
 */
package com.calbeza.sitesearchmodule

interface WebSearchListener {
    fun onWebSearchEnabled()
    fun onWebSearchDisabled()
}
