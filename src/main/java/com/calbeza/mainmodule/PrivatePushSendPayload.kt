/*
 * Holds the topic and message of a private push send, both defaulting to empty strings.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class PrivatePushSendPayload(
    var topic: String = "",
    var message: String = "",
)
