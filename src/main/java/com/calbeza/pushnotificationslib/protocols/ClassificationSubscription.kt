/*
 * Data models for a classification id and its list of alert subscriptions, each holding alert
 * settings, fixture ids and team details with empty or zero defaults.
 */
package com.calbeza.pushnotificationslib.protocols

import com.calbeza.gen6.data.DataModel

@DataModel
data class ClassificationSubscription(
    var classificationId: Int,
    var subscriptions: List<JsonSubscription>
) {
    @DataModel
    data class JsonSubscription(
        var alertKey: String = "",
        var alertTypes: Int = 0,
        var globalAlert: Int = 0,
        var preMatchFixtureId: Int = 0,
        var inPlayFixtureId: Int = 0,
        var teamId: Int = 0,
        var teamName: String = "",
        var teamType: Int = 0
    )
}
