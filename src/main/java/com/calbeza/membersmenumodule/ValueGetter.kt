/*
 * A zero-argument callback: kind 0 returns the element of a captured FloatRef, and any other kind
 * returns layoutNewBadge called on the captured OffersTabBarItem with itself as the argument.
 */
package com.calbeza.membersmenumodule

import kotlin.jvm.internal.Ref

class ValueGetter(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {

        when (kind)
        {
            0 ->
            {
                return ( target as Ref.FloatRef ).element
            }
            else ->
            {
                return ( target as OffersTabBarItem ).let { it.layoutNewBadge( it ) }
            }
        }

    }

}
