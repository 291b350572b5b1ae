package com.calbeza.gen6.util

/**
 * Serializes itself, including the data bytes, to JSON through JsonUtil.toJson.
 */
class LanguageCachePreferences : Serializable2 {
    var data: ByteArray? = null

    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }

}
