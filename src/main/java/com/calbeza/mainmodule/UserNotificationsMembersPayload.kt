/*
 * Mutable data model whose fields are all nullable; login state, session termination and
 * notification flags are carried as strings, while source and type are integers.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class UserNotificationsMembersPayload(
    var message                         : String?,
    var loginStateChanged               : String?,
    var sessionTerminated               : String?,
    var sourceOrigin                    : String?,
    var source                          : Int?,
    var url                             : String?,
    var membersNotificationRequired     : String?,
    var callback                        : String?,
    var type                            : Int?
)
