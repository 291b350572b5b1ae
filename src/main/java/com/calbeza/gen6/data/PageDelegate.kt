/*
 * Receives the outcome of a page fetch: data with optional headers, or an error.
 */
package com.calbeza.gen6.data

interface PageDelegate {
    fun onPageData(pageTopic: String, data: ByteArray, responseHeaders: Map<String, String>?)
    fun onPageError(pageTopic: String, error: String)
}
