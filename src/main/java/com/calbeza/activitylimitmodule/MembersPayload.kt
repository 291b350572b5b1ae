/*
 * Data model of nullable, mutable fields describing a members message payload, every one optional.
 */
package com.calbeza.activitylimitmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class MembersPayload(
    var message: String?,
    var loginStateChanged: String?,
    var sessionTerminated: String?,
    var sourceOrigin: String?,
    var source: Int?,
    var url: String?,
    var membersNotificationRequired: String?
)
