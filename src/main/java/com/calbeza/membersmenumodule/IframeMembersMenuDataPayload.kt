/*
 * Carries an optional message, type and data string, each possibly null.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.DataModel

@ConsistentCopyVisibility
@DataModel
internal data class IframeMembersMenuDataPayload(
    val message: String?,
    val type: String?,
    val data: String?
)
