/*
 * Mutable data model of a site's hosts, locations, connection detail lists, TLS flag, feature and
 * version. Every field defaults to empty or false except SERVICE_RULES, which must always be
 * supplied.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class WebsiteConfig(
    var HTTPS_HOST: String = "",
    var BLOB_LOCATION: String = "",
    var SITE_CONFIG_LOCATION: String = "",
    var API_LOCATION: String = "",
    var CONNECTION_DETAILS: Array<String> = arrayOf(),
    var PRIVATE_CONNECTION_DETAILS: Array<String> = arrayOf(),
    var IS_TLS_FORCED: Boolean = false,
    var SERVICE_RULES: ServiceLocatorResponse,
    var FEATURE: String = "",
    var SITE_VERSION: String = ""
)
