/*
 * Payload of scheme strings and a callback name, both defaulting to empty.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class SiteSearchGamingHandlerPayload(
    val schemes: List<String> = arrayListOf(),
    var callback: String = ""
)
