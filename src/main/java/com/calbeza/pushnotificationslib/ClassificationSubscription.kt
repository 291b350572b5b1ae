/*
 * Holds the subscriptions for one classification, with Gson mapping the PascalCase JSON keys
 * ClassificationId, Timeout and Subscriptions onto mutable properties whose list entries use the
 * protocol's JsonSubscription type.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.DataModel
import com.calbeza.pushnotificationslib.protocols.ClassificationSubscription.JsonSubscription as JSONSubscription
import com.google.gson.annotations.SerializedName

@DataModel
data class ClassificationSubscription(
    @SerializedName("ClassificationId") var classificationId: Int,
    @SerializedName("Timeout") var timeout: Long,
    @SerializedName("Subscriptions") var subscriptions: MutableList<JSONSubscription>
)
