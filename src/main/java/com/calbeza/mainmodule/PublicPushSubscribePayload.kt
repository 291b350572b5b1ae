/*
 * Holds the topic and callback for a public push subscription, with empty-string defaults.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class PublicPushSubscribePayload(
    var topic: String = "",
    var callback: String = "",
)
