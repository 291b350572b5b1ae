package com.calbeza.brazemodule

import com.calbeza.gen6.data.DataModel

/**Do not change variable name because used with gaming javascript layer*/
@DataModel
data class BrazePresentInAppMessagePayload(
    var action: String? = null,
    var message_id: String? = null,
    var message: String? = null
)
