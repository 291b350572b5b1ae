package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.AppServices
import com.calbeza.gen6.net.HttpLoader
import java.util.LinkedHashMap
import java.util.Locale

open class AccountRequestHeaders() : HttpLoader() {

    /**
     * Final, so subclasses cannot skip the header injection.
     */
    final override fun executeRequest(url: String, options: HttpLoader.RequestOptions) {
        options.headers = buildHeaders(options)
        super.executeRequest(url, options)
    }

    fun buildHeaders(options: HttpLoader.RequestOptions): Map<String, String> {
        // The caller's map is updated in place, so its other headers are kept. The cast needs that
        // map to be mutable.
        val headers = options.headers ?: LinkedHashMap()

        (headers as MutableMap<String, String>)["Accept-Language"] = Locale.getDefault().language
        headers["Referer"] = "${AppServices.config.domain.replace("www", "members", false)}/?lng=${AppServices.config.languageId}&platform=${AppServices.config.platformId}&prdid=1"
        headers["X-CSRF-Token"] = MembersDataHolder.currentFormId
        return headers
    }
}
