package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.o

/**
 * Every field is nullable, and items holds untyped maps, so callers must check each value's type.
 */
@o
internal data class IframeMembersMenuArrayPayload(
    val message: String?,
    val items: List<Map<String, Any>>?
)
