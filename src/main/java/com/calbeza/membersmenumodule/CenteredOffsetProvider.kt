package com.calbeza.membersmenumodule

import kotlin.jvm.internal.B_2

// Offset that centres an item of the given inset within the container
class CenteredOffsetProvider(@JvmField val container: B_2, @JvmField val inset: Float) : Function0<Float> {
    /**
     * With container.a 100 and inset 20 this gives 40. It is read on each call, so it follows
     * later changes to a.
     */
    override fun invoke() = (container.a - inset) / 2f
}
