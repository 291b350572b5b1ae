package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

/**
 * Container for communication_type_id, message_id and message.
 */
@DataModel
data class OptimoveCanPresentPayload(var communication_type_id: String? = null, var message_id: String? = null, var message: String? = null) : Any()
