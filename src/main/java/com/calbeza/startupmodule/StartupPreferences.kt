/*
 * Holds an on/off flag and a stored string, and serializes the whole object to JSON through
 * JsonUtil.
 */
package com.calbeza.startupmodule

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class StartupPreferences : Serializable2 {
    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }

    var enabled: Boolean = false
    var storedValue: String = ""
}
