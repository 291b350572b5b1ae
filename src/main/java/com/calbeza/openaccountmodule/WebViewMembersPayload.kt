/*
 * Groups a message, WebViewMembersData and route, callback, session, field-id and URL strings, all
 * nullable and defaulting to null.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class WebViewMembersPayload(
    var message: String? = null,
    var data: WebViewMembersData? = null,
    var nativeRouteId: String? = null,
    var callback: String? = null,
    var sessionId: String? = null,
    var fieldIds: String? = null,
    var url: String? = null
)
