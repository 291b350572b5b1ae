/*
 * Data model holding only a nullable event name.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.DataModel

@DataModel
data class LogCountersClass(
    var eventName: String? = null,
)
