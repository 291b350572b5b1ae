package com.calbeza.gen6.data

import com.calbeza.gen6.util.LookupTable

/**
 * Supported time formats, with their codes:
 * - 1: 12 hours, meridiem after
 * - 2: 12 hours, meridiem before
 * - 3: 24 hours
 */
enum class TimeFormat(val code: Int)
{
    HOURS_12_MERIDIEM_AFTER(1),
    HOURS_12_MERIDIEM_BEFORE(2),
    HOURS_24(3);

    /**
     * Maps each code to its entry. With associateBy, a duplicate code would keep only the last
     * entry.
     */
    companion object : LookupTable<Int, TimeFormat>(TimeFormat.values().associateBy { it.code })
}
