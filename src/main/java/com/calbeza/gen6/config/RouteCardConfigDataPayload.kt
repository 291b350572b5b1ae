/*
 * Mutable data model pairing a regex and a behaviour string with an active switch.
 */
package com.calbeza.gen6.config

import com.calbeza.gen6.data.DataModel

@DataModel
data class RouteCardConfigDataPayload(
    var regex: String,
    var behaviour: String,
    var active: Boolean
    )
