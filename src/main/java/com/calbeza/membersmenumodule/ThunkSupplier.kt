package com.calbeza.membersmenumodule

import kotlin.jvm.internal.Ref

/**
 * Each call returns ref.element as it is at that moment, not as it was at construction.
 */
class ThunkSupplier(@JvmField val ref: Ref.ObjectRef<Any?>) : () -> Any? {
    override fun invoke(): Any? {
        // Reads the companion of MembersMenuBar, which loads that class.
        MembersMenuBar
        return ref.element
    }
}
