/*
 * Models an alerts reply as a three-level tree: the response lists classifications and an in-play
 * flag, each classification lists its subscriptions, and each subscription carries one page link.
 * Every property is mutable and non-null, and none has a default value.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.DataModel

@DataModel
data class EventAlertsResponse(
    var classifications: List<EventAlertClassification>,
    var hasInPlayFixtures: Boolean
) {

    @DataModel
    data class EventAlertClassification(var id: Int,
                                        var name: String ,
                                        var subscriptions: List<EventAlertSubscription>) {

        /**
         * One subscription entry, in which hasLink and isInPlay are separate flags; the
         * constructor still requires a pageLink whatever hasLink holds.
         */
        @DataModel
        data class EventAlertSubscription(var subscriberId: Long,
                                          var hasLink: Boolean,
                                          var isInPlay: Boolean,
                                          var text: String,
                                          var pageLink: EventAlertPageLink,
                                          var pageData: String,
                                          var preMatchFixtureId: Int) {

            /**
             * Target location for a subscription: numeric ids, plus inPlayEventId, which alone is
             * a String.
             */
            @DataModel
            data class EventAlertPageLink(var c1Id: Int,
                                          var c1IdTable: Int,
                                          var c2IdTable: Int,
                                          var classificationId: Int,
                                          var inPlayEventId: String,
                                          var sectionId: Int)
        }
    }
}
