/*
 * Mutable data model that wraps a list of route card config entries.
 */
package com.calbeza.gen6.config

import com.calbeza.gen6.data.DataModel

@DataModel
data class RouteCardConfigPayload(
    var cardConfigRoute: List<RouteCardConfigDataPayload>
    )
