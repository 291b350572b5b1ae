/*
 * Callbacks for opening a launch URL, receiving page data, and page errors.
 */
package com.calbeza.mainmodule

interface PageCallbacks {
    fun openLaunchUrl(launchUrl: String)
    fun pushPageData(pageData: String)
    fun onPageError(pagedata: String)
}
