/*
 * Filter modes keyed by the string codes "1" to "3"; the companion looks up each constant by its
 * code.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.util.LookupTable

enum class FilterMode(val value: String) {
    FILTER_MODE_COUNTRY_GROUP("1"),
    FILTER_MODE_COUNTRY("2"),
    FILTER_MODE_COUNTRY_STATE("3");

    companion object : LookupTable<String, FilterMode>(FilterMode.values().associateBy { it.value })
}
