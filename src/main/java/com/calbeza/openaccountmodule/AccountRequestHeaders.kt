/*
 * Adds account-specific headers to every request this loader sends, by rewriting the request
 * options just before they are passed to the base loader.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import java.util.LinkedHashMap
import java.util.Locale

open class AccountRequestHeaders() : HttpLoader() {

    final override fun executeRequest(url: String, options: HttpLoader.RequestOptions) {
        options.additionalHeaders = buildHeaders(options)
        super.executeRequest(url, options)
    }

    fun buildHeaders(options: HttpLoader.RequestOptions): Map<String, String> {
        // Writes into the caller's header map when one is given, so any headers of the same name
        // already there are overwritten.
        val headers = options.additionalHeaders ?: LinkedHashMap()

        (headers as MutableMap<String, String>)["Accept-Language"] = Locale.getDefault().language
        headers["Referer"] = "${GlobalState.config.domain.toString().replace("www", "members", false)}/?lng=${GlobalState.user.languageId}&platform=${GlobalState.user.platformId}&prdid=1"
        headers["X-CSRF-Token"] = OpenAccountView2.currentFormId
        return headers
    }
}
