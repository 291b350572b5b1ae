package com.calbeza.gen6.data

import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.HttpResponse

class PageResponseHandler(
    private val pageTopic: String,
    private val pullDelegate: PageDelegate
) : HttpLoader() {

    // Response headers that are passed on to the pull delegate with the page data.
    companion object {
        /**
         * Names must be lowercase, because response header names are lowercased before the lookup,
         * so matching ignores case.
         */
        val cacheWorkerHeaders = setOf("x-cache-worker-source")
    }

    init {
        // Data and errors are both reported under the pageTopic given at construction.
        this.responseCallback = { data, response -> handleData(data, response) }
        this.errorMessageCallback = { error -> handleError(error) }
    }

    private fun handleData(data: ByteArray, response: HttpResponse) {
        // Keep only the x-cache-worker headers of the response; null when there are none
        val forwardedHeaders = response.headers
            .filterKeys { it != null && it.lowercase() in cacheWorkerHeaders }
            .mapKeys { it.key ?: "" }
            .filterKeys { it.isNotEmpty() }
            .ifEmpty { null }
        pullDelegate.onPageData(pageTopic, data, forwardedHeaders)
    }

    private fun handleError(error: String) {
        pullDelegate.onPageError(pageTopic, error)
    }
}
