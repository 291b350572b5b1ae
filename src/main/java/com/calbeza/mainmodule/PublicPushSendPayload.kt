/*
 * Holds the topic and message for a public push send, as mutable empty-default fields.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal class PublicPushSendPayload {
    var topic: String = ""
    var message: String = ""
}
