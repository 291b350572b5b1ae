/*
 * Data model with a nullable event name and value map.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.DataModel

@DataModel
data class LogCounterFullJSONClass(
    var eventName: String? = null,
    var value: Map<String, Any>? = null
)
