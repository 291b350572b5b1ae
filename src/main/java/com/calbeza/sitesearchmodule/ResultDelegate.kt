/*
 * Declares the callback that a tapped search result row reports its name through.
 */
package com.calbeza.sitesearchmodule

interface ResultDelegate {
    fun onResultSelected(resultName: String)
}
