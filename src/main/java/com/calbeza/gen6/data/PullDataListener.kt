/*
 * Callback for when a requested page topic has loaded or failed.
 */
package com.calbeza.gen6.data

interface PullDataListener {
    fun onPageLoadFailed(pageTopic: String)
    fun onPageLoaded(pageTopic: String)
}
