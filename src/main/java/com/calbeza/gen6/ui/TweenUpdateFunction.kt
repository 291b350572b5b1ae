/*
 * Function object that dispatches on kind: 0 ticks a Tween, and any other kind builds
 * SwitcherPage2 menu animations.
 */
package com.calbeza.gen6.ui

import com.calbeza.racingswitcher.SwitcherPage2
import kotlin.jvm.internal.B_2

class TweenUpdateFunction(@JvmField val target: Any, @JvmField val action: B_2, @JvmField val argument: Any, @JvmField val kind: Int) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        // Each branch casts its fields and p1, so a kind that does not match those types throws
        // ClassCastException.
        return when (kind) {
            0 -> tick(target as Tween, action, argument as () -> Unit, p1 as Double)
            else -> SwitcherPage2.buildMenuAnimationsWrapper(target as SwitcherPage2, action, argument as B_2, p1 as TapEvent)
        }
    }
}
