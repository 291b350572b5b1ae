/*
 * Fixed lookup tables map route keys to the classes of switcher or paged views, and a helper cuts
 * a url down to its key. The overlay table reuses the keys OV and FA from tabRoutes but maps them
 * to sortable switcher classes, so the same key yields a different class depending on which table
 * is read.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.PageDotsProperties
import com.calbeza.lateralswitcher.BettingBannerMenu
import com.calbeza.lateralswitcher.InPlayFixtureSwitcher
import com.calbeza.lateralswitcher.InplayLateralSwitcher
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherView2
import com.calbeza.lateralswitcher.ParticipantLateralSwitcher
import com.calbeza.lateralswitcher.SortableLateralSwitcher
import com.calbeza.lateralswitcher.SortableLateralSwitcher2
import com.calbeza.lateralswitcher.SwipeTopicsSource
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView
import kotlin.reflect.KClass
import switcher.SwitcherView

/** Maps route keys to the classes of the tab views shown for them. */
val tabRoutes: Map<String, KClass<out SwitcherView>> = mapOf(
    "" to LateralSwitcher2::class,
    "OV" to InplayLateralSwitcher::class,
    "HP" to InPlayFixtureSwitcher::class,
    "BB" to BettingBannerMenu::class,
    "FF" to ParticipantLateralSwitcher::class,
    "FA" to LateralSwitcherView2::class,
    "ES" to SwipeTopicsSource::class,
)

/**
 * Both keys in this table map to the same paginated card class.
 */
val tabRouteMap: Map<String, KClass<out PageDotsProperties>> = mapOf(
    "I^16#J^1#K^1#R^1#T^" to WindowedPaginatedCardView::class,
    "I^17#J^1#K^1#R^1#T^" to WindowedPaginatedCardView::class,
)

val specialRouteMap: Map<String, KClass<out SwitcherView>> = mapOf(
    "#R^1#T^" to SpecialEventSwitcherView::class,
)

val overlayRouteMap: Map<String, KClass<out SwitcherView>> = mapOf(
    "OV" to SortableLateralSwitcher2::class,
    "FA" to SortableLateralSwitcher::class,
)

/** Returns the part of the url before the first "+", or an empty string for an empty url. */
fun extractRouteKey(url: String): String {
    // For example, "OV+x+y" gives "OV", and a url without a "+" comes back unchanged.
    return if (url.isNotEmpty()) url.split("+")[0] else ""
}
