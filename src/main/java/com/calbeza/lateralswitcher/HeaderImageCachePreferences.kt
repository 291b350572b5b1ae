/*
 * Keeps header image bytes keyed by string and serializes itself to JSON through JsonUtil; the map
 * is null until assigned.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class HeaderImageCachePreferences : Serializable2 {

    var headerImages: MutableMap<String, ByteArray>? = null

    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }
}
