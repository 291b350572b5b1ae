/*
 * Data model of three nullable strings, each defaulting to null.
 */
package com.calbeza.brazemodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class BrazeCanPresentPayload(
    var communication_type_id: String? = null,
    var message_id: String? = null,
    var message: String? = null
)
