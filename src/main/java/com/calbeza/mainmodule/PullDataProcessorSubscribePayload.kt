/*
 * Holds a subscribe topic plus a nullable callback, custom URL and option flags, all unset by
 * default.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal class PullDataProcessorSubscribePayload {
    var topic: String = ""
    var callback: String? = null
    var customUrl: String? = null
    var opt_flags: Int? = null
}
