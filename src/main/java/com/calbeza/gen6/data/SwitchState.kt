/*
 * Maps each state to its string value; find returns null when no value matches.
 */
package com.calbeza.gen6.data

enum class SwitchState(val value: String) {
    ENABLED("1"),
    DISABLED("0");

    companion object {
        fun find(value: String): SwitchState? = entries.firstOrNull { it.value == value }
    }
}
