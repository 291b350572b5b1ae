/*
 * Message decoded from the members page JSON; any field may be null.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class MembersResponsePayload(
    var message: String?,
    var callback: String?,
    var success: String?,
    var errorTitle: String?
)
