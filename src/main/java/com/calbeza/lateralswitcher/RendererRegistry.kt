/*
 * Maps string codes to the classes that render them. The primary table holds BaseSwitcherItem
 * subtypes and the secondary table holds ClassificationLabel subtypes, and getter properties
 * expose both as read-only maps. Several codes share one class, and lookups match the whole string
 * exactly.
 */
package com.calbeza.lateralswitcher

import kotlin.reflect.KClass

object RendererRegistry {
    /**
     * Keys such as "151-7" and "151-15" are separate entries from "151"; a lookup for one never
     * falls back to another, and a code absent from the map yields null.
     */
    private val primaryRenderersMap: Map<String, KClass<out BaseSwitcherItem>> = mapOf(
        "1" to LateralSwitcherRow::class,
        "3" to LateralSwitcherController::class,
        "7" to LateralSwitcherItem3::class,
        "8" to LateralSwitcherRow::class,
        "9" to ScoresSwitcher::class,
        "12" to LateralSwitcherRow::class,
        "13" to LateralSwitcherRow2::class,
        "14" to ScoreSummaryView::class,
        "15" to ScoresSwitcher::class,
        "16" to TimerIconRow::class,
        "17" to TimerLabelView::class,
        "18" to TimerLabelView::class,
        "19" to LateralSwitcherRow::class,
        "35" to TimerIconRow::class,
        "36" to LateralSwitcherItem4::class,
        "66" to ScoreHeaderView::class,
        "75" to LateralSwitcherCell::class,
        "78" to LateralSwitcherRow::class,
        "83" to FutsalTimerHeader::class,
        "84" to LateralSwitcherRow::class,
        "90" to LateralSwitcherRow::class,
        "91" to SetScoresView::class,
        "92" to SetScoresView::class,
        "94" to SetScoresView::class,
        "95" to SetScoresView::class,
        "107" to ShortScoreView::class,
        "117" to LateralSwitcherRow::class,
        "147" to LateralSwitcherRow::class,
        "151-7" to LateralScoreItem::class,
        "151-15" to FixtureScoreRow::class,
        "151" to LateralSwitcher::class,
        "162" to ScoresSwitcher::class,
        "163" to LateralScoresView::class,
    )

    /**
     * Every entry maps to CompactLateralSwitcher, and each key here also has an entry in the
     * primary table.
     */
    private val secondaryRenderersMap: Map<String, KClass<out ClassificationLabel>> = mapOf(
        "13" to CompactLateralSwitcher::class,
        "14" to CompactLateralSwitcher::class,
        "66" to CompactLateralSwitcher::class,
        "83" to CompactLateralSwitcher::class,
        "91" to CompactLateralSwitcher::class,
        "92" to CompactLateralSwitcher::class,
        "94" to CompactLateralSwitcher::class,
        "95" to CompactLateralSwitcher::class,
        "107" to CompactLateralSwitcher::class,

        )

    /**
     * Typed as read-only Map, so callers cannot add or replace entries through these properties.
     */
    val primaryRenderers: Map<String, KClass<out BaseSwitcherItem>>
        get() = primaryRenderersMap
    val secondaryRenderers: Map<String, KClass<out ClassificationLabel>>
        get() = secondaryRenderersMap
}
