/*
 * Pairs an optional message with an optional url string, both nullable.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.DataModel

@ConsistentCopyVisibility
@DataModel
internal data class IframeMembersMenuPayload(
    val message: String?,
    val url: String?
)
