/*
 * Function object whose selector chooses the behaviour. Selector 0 eases a Float, 1 returns the
 * String argument, and 2 and 3 forward a Tap or ByteArray elsewhere. Any other selector checks for
 * a Float and returns Unit.
 */
package com.calbeza.gen6.ui

import com.calbeza.lateralswitcher.BettingBannerMenu
import com.calbeza.loginmodule.LoginManager2

internal class SwitchFunction(@JvmField val selector : Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (selector) {
            0 -> {
                CircularEasing.easeOut(p1 as Float)
            }
            1 -> {
                p1 as String
            }
            2 -> {
                BettingBannerMenu.ignoreCallback(p1 as Tap)
            }
            3 -> {
                LoginManager2.forwardSessionCleared(p1 as ByteArray)
            }
            else -> {
                p1 as Float
                Unit
            }
        }
    }
}
