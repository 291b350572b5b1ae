/*
 * Maps each odds display format to a fixed integer code; the companion looks up a format by that
 * code.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.util.LookupTable

enum class OddsFormat(private val value: Int) {
    Fractional(1),
    Decimal(2),
    American(3),
    AmericanFractional(4);

    fun getNumericValue(): Int = value

    companion object : LookupTable<Int, OddsFormat>(
        values().associateBy { it.getNumericValue() }
    )
}
