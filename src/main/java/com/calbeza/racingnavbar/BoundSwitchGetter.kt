package com.calbeza.racingnavbar

import kotlin.jvm.internal.Ref

/**
 * Both branches return target.element, so selector has no effect.
 */
class BoundSwitchGetter(private val target: Ref.FloatRef, private val selector: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (selector) {
            0 -> target.element
            else -> target.element
        }
}
