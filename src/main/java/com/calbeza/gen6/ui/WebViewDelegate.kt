/*
 * Receives page start, finish and error events, and decides whether a URL load is overridden.
 */
package com.calbeza.gen6.ui

interface WebViewDelegate {
    fun onPageStarted(url:String)
    fun onPageFinished(url:String)
    fun onPageError()
    fun shouldOverrideUrl(uri: String, isMainFrame:Boolean): Boolean
}
