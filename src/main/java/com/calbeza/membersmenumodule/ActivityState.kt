/*
 * Maps the status codes "1" to "4" to activity states, with a companion lookup table keyed by
 * code.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.util.LookupTable

@Suppress("unused")
enum class ActivityState(var value: String
)
{
    Active("1"),
    Paused("2"),
    Complete("3"),
    Expired("4")
    ;

    companion object : LookupTable<String, ActivityState>(ActivityState.values().associateBy { it.value })
}
