/*
 * Pairs a device id with an array of classification strings, with equality and hashing over both
 * values.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class ClassificationSubscriptionsPayload(
    val deviceId: String,
    val classifications: Array<String>
) {

    // Arrays are compared and hashed by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClassificationSubscriptionsPayload

        if (deviceId != other.deviceId) return false
        // contentEquals compares element by element and in order, so ["1","2"] and ["2","1"] make
        // two payloads unequal.
        if (!classifications.contentEquals(other.classifications)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        // Uses contentHashCode so equal payloads hash alike, as equals requires.
        result = 31 * result + classifications.contentHashCode()
        return result
    }
}
