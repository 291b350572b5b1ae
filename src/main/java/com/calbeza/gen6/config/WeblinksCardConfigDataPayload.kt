/*
 * Mutable data model holding an id, a URL and a query parameters string.
 */
package com.calbeza.gen6.config

import com.calbeza.gen6.data.DataModel

@DataModel
data class WeblinksCardConfigDataPayload(
    var id: String,
    var url: String,
    var queryparams: String
    )
