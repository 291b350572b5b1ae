/*
 * JSON data model pairing an optional success string with an optional Response.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class MOSPayload(
    val Success: String? = null,
    val Response: Response? = null
)
