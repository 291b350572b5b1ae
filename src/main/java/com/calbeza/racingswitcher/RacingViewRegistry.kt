package com.calbeza.racingswitcher

import kotlin.reflect.KClass

/** Component classes created for each racing node type. */
object RacingViewRegistry {
    /**
     * "rb" and "rdu" build the same container; unlisted node types get no component.
     */
    val viewTypes: Map<String, KClass<out PageHost>> = mapOf(
        "rb" to RacingMarketContainer::class,
        "rc" to NextRaceRow::class,
        "rdu" to RacingMarketContainer::class
    )
}
