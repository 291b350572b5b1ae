package com.calbeza.pushnotificationslib

import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2

/**
 * Push state kept in the user preferences: the registered push token, the device id the match
 * alerts are stored under, the login's vdid and the match alert subscriptions.
 */
class PushPreferences : Serializable2 {
    var token: String = ""
    var deviceId: String = ""
    var vdid: String = ""
    var classificationSubscriptions: MutableList<ClassificationSubscription> = mutableListOf()

    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }
}
