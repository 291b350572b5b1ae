/*
 * Two requests that MyBetsTab2 forwards from page messages: opening an embedded game URL and
 * casino-tab navigation data.
 */
package com.calbeza.mainmodule.tabs.mybets

interface MyBetsTabDelegate {
    fun openLaunchUrl(launchUrl: String)
    fun onPageError(pageData: String)
}
