package com.calbeza.lateralswitcher

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class DelegatingFunction0(@JvmField val target: Any, @JvmField val kind: Int) : Function0<Any?> {

    /**
     * Kind 0 needs a TimerIconRow target; any other kind needs a Ref.ObjectRef, or the cast
     * throws.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (target as TimerIconRow).centerTeamsWrapperAt22()
        // returns the value held by a captured reference
        else -> (target as Ref.ObjectRef<*>).element
    }
}
