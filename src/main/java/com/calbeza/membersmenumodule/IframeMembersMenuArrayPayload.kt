/*
 * Holds a nullable message and an optional list of string-keyed maps.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class IframeMembersMenuArrayPayload(
    val message: String?,
    val items: List<Map<String, Any>>?
)
