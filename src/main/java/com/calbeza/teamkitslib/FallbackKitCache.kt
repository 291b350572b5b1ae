/*
 * Holds a nullable string-to-string map and serializes itself to JSON through JsonUtil.
 */
package com.calbeza.teamkitslib

import com.calbeza.gen6.util.Serializable2 as JsonSerializable
import com.calbeza.gen6.util.JsonUtil

class FallbackKitCache : JsonSerializable {

    var entries: Map<String, String>? = null

    override fun serialize(): String = JsonUtil.toJson(this)
}
