/*
 * Callbacks through which a web view reports page data, errors, refreshes and launch URLs.
 */
package com.calbeza.mainmodule

interface WebViewCallbacks {
    fun onPageDataUpdated(pageData: String)
    fun onPageError(pageData: String)
    fun onPageRefresh(pageData: String)
    fun openLaunchUrl(launchUrl: String)
}
