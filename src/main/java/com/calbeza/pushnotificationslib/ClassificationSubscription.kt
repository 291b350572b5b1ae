package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.DataModel

/**
 * All properties are vars, so equals and hashCode change after reassignment.
 */
@DataModel
data class ClassificationSubscription(
    var ClassificationId: Int,
    var Timeout: Long,
    var Subscriptions: List<JSONSubscription>
)
