package com.calbeza.racingnavbar

import kotlin.jvm.internal.B_2
import refs.readRef

/**
 * Selector 0 returns target.a; any other value uses readRef(target).
 */
class BoundGetter(private val target: B_2, private val selector: Int) : () -> Any? {

    override fun invoke(): Any? =
        when (selector) {
            0 -> target.a
            else -> readRef(target)
        }

}
