/*
 * Holds the invalid PIN patterns and an array of specific invalid PINs. equals and hashCode are
 * overridden so that the array is compared and hashed by content rather than by reference.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.data.DataModel

@DataModel
public data class MosPinRules(val InvalidPinPatterns: Map<String, String>, var SpecificInvalidPins: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MosPinRules
        if (InvalidPinPatterns != other.InvalidPinPatterns) return false
        if (!SpecificInvalidPins.contentEquals(other.SpecificInvalidPins)) return false
        return true
    }

    override fun hashCode(): Int {
        return InvalidPinPatterns.hashCode() * 31 + SpecificInvalidPins.contentHashCode()
    }
}
