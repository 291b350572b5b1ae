/*
 * JSON envelope that trackEvent parses; only its data field is read.
 */
package com.calbeza.appsflyermodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class AppsFlyerEventPayload(
    val data: AppsFlyerEventData,
    val message: String,
    val callback: String? = null
)
