/*
 * Holds the topic and callback string for a private push subscription, both empty by default.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal class PrivatePushSubscribePayload {
    var topic: String = ""
    var callback: String = ""
}
