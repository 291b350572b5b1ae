package com.calbeza.racingnavbar

import kotlin.jvm.internal.Ref

/**
 * Selector 0 returns target.element; any other value reads the same ref.
 */
class BoundGetter(private val target: Ref.FloatRef, private val selector: Int) : () -> Any? {

    override fun invoke(): Any? =
        when (selector) {
            0 -> target.element
            else -> target.element
        }

}
