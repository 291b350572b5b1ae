/*
 * Receives casino-tab navigation and embedded-game launch messages forwarded from InPlayCard's
 * page.
 */
package com.calbeza.mainmodule

interface CasinoNavigationListener {
    fun onPageError(pageData: String)
    fun openLaunchUrl(launchUrl: String)
}
