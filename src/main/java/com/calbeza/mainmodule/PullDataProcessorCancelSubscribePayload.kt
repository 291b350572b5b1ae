/*
 * Holds the topic that the cancel-subscribe handler passes to unsubscribe.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal class PullDataProcessorCancelSubscribePayload {
    var topic: String = ""
}
