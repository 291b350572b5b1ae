package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.o

/**
 * Both fields are nullable, so callers must check url before using it.
 */
@ConsistentCopyVisibility
@o
internal data class IframeMembersMenuPayload(
    val message: String?,
    val url: String?
)
