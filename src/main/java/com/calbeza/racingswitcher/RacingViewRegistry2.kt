package com.calbeza.racingswitcher

import kotlin.reflect.KClass

/**
 * Maps stem style strings to the MeetingHost class that RacingMarketContainer constructs for them.
 * Several keys share one class, and an unknown key returns null from the map.
 */
object RacingViewRegistry2 {
    val viewFactories : Map<String, KClass<out MeetingHost>> = mapOf(
        "rg" to RacingSwitcherView::class,
        "rh" to RacingSwitcherView3::class,
        "ri" to RacingSwitcherView2::class,
        "rq" to RacingSwitcherView2::class,
        "rr" to RacingSwitcherView2::class,
    )
}
