package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.StemContainerView
import kotlin.reflect.KClass

/**
 * Maps view tokens to their corresponding [StemContainerView] classes.
 *
 * | Token | View Class                     |
 * |-------|--------------------------------|
 * | `"1"` | [MembersMenuView2]       |
 * | `"2"` | [OffersStemView]               |
 * | `"3"` | [AlertsSection]                |
 * | `"4"` | [MembersMenuItemView]          |
 */
val viewClasses: Map<String, KClass<out StemContainerView>> = mapOf(
        "1" to MembersMenuView2::class,
        "2" to OffersStemView::class,
        "3" to AlertsSection::class,
        "4" to MembersMenuItemView::class
)
