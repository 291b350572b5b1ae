/*
 * Pairs an event string with its WebViewMembersValues, both nullable.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class WebViewMembersData(
    var event: String? = null,
    var values: WebViewMembersValues? = null
)
