package com.calbeza.membersmenumodule

import kotlin.jvm.internal.Ref

// Offset that centres an item of the given inset within the container
class CenteredOffsetProvider(@JvmField val container: Ref.FloatRef, @JvmField val inset: Float) : Function0<Float> {
    /**
     * With container.element 100 and inset 20 this gives 40. It is read on each call, so it follows
     * later changes to the element.
     */
    override fun invoke() = (container.element - inset) / 2f
}
