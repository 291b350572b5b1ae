/*
 * Event name and value map that trackEvent passes to AppsFlyer's logEvent.
 */
package com.calbeza.appsflyermodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class AppsFlyerEventData(
    val event: String,
    val values: Map<String, Any>
)
