/*
 * Declares what a card stack host must supply: a page-loaded callback, a web footer view and a
 * nullable readiness flag.
 */
package com.calbeza.cardstack

interface CardStackHost {
    fun onPageLoaded()

    val webView: WebFooterView

    val webViewReady: Boolean?
}
