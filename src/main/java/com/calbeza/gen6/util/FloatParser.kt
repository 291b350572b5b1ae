/*
 * Converts a string to a Float and returns null whenever the conversion throws.
 */
package com.calbeza.gen6.util

class FloatParser {

    companion object {
        fun parseFloatOrNull(value: String): Float? = try {
            value.toFloat()
        } catch (e: Exception) {
            null
        }
    }
}
