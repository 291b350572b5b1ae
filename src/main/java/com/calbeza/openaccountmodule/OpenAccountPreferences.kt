/*
 * Holds open-account preferences as a string map, an optional number and a flag, and serializes
 * the whole object to JSON.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class OpenAccountPreferences : Serializable2 {
    override fun serialize() = JsonUtil.toJson(this)

    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    var stringValues: MutableMap<String, String> = LinkedHashMap()
    var lastValue: Double? = null
    var enabled: Boolean = false

    companion object {
        /**
         * Falls back to an empty string when the simple name is unavailable.
         */
        var className: String = OpenAccountPreferences::class.simpleName ?: ""
    }
}
