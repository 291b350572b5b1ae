package com.calbeza.sitesearchmodule

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

class SiteSearchPreferences : Serializable2 {

    companion object {
        private const val MAX_SAVED_SEARCHES = 7
    }

    var searches: MutableList<String> = ArrayList()

    // Newest search goes first; once the list is full the last entry is dropped.
    fun addSearch(search: String) {
        // A repeated search is ignored and keeps its current position rather than moving to the
        // front.
        if (!searches.contains(search)) {
            // With seven stored, the oldest entry is dropped before the new one is inserted.
            if (searches.size == MAX_SAVED_SEARCHES) {
                searches.removeAt(searches.lastIndex)
            }
            searches.add(0, search)
        }
    }

    override fun serialize(): String = JsonUtil.toJson(this)
}
