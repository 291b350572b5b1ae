/*
 * Mutable data model that wraps a list of web link card config entries.
 */
package com.calbeza.gen6.config

import com.calbeza.gen6.data.DataModel

@DataModel
data class WebLinksCardConfigPayload(
    var cardConfigWeblinks: List<WeblinksCardConfigDataPayload>
    )
