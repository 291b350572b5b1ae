package com.calbeza.brazemodule

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class BrazePreferences : Serializable2 {
    var value: String? = null

    /**
     * Serializes the whole object through JsonUtil.toJson, not just value.
     */
    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }
}
