/*
 * Data model with a nullable event name and integer value.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.DataModel

@DataModel
data class LogCountersStatsClass(
    var eventName: String? = null,
    var value: Int? = null
)
