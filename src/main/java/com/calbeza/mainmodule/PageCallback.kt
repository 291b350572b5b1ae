/*
 * Callbacks for a web page's load, update, refresh, error, show, close and launch-URL events.
 */
package com.calbeza.mainmodule

interface PageCallback {
    fun onPageLoaded(pageData: String)
    fun onPageUpdated(pageData: String)
    fun onPageRefresh(pageData: String)
    fun openLaunchUrl(launchUrl: String)
    fun onPageError(pageData: String)
    fun onPageShown(pageData: String)
    fun onClose()
}
