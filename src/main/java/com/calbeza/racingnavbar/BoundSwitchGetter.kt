package com.calbeza.racingnavbar

import kotlin.jvm.internal.B_2

/**
 * Both branches return target.a, so selector has no effect.
 */
class BoundSwitchGetter(private val target: B_2, private val selector: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (selector) {
            0 -> target.a
            else -> target.a
        }
}
