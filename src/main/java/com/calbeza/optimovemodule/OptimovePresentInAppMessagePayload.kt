/*
 * Decoded web message; each field is nullable and defaults to null.
 */
package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class OptimovePresentInAppMessagePayload(
    var action: String? = null,
    var message_id: String? = null,
    var message: String? = null
)
