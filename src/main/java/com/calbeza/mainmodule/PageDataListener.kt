package com.calbeza.mainmodule

/**
 * Listener for page data and launch URLs.
 */
interface PageDataListener {
    fun onPageDataUpdated(pageData: String)
    fun openLaunchUrl(launchUrl: String)
    fun onPageDataLoaded(pageData: String)
}
