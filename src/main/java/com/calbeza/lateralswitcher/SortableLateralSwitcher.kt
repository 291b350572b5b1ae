/*
 * A lateral switcher whose items come from the favourites' market nodes, sorted once into a single
 * fixture list. sortFixtures builds the list, gives each fixture a stat handler from the cached
 * sort order, sorts it and hands it to the SortableFixtureMenu. Because of the sorted flag,
 * whichever of onItemStemChanged, selectItemByTopic or updateMenu runs first triggers the sort,
 * and later calls skip it. The same list then drives neighbour lookup for swiping, topic selection
 * and the menu's contents. The menu setter accepts only a SortableFixtureMenu so that the list
 * stays attached to the menu.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.y

import android.content.Context
import androidx.core.view.children
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.overviewstatsmodule.Fixture
import com.calbeza.overviewstatsmodule.FixtureList
import com.calbeza.overviewstatsmodule.SortOrderCache
import com.calbeza.overviewstatsmodule.StatHandlerRegistry
import com.calbeza.overviewstatsmodule.StatType
import app.favourites.FavouritesManager
import android.view.View
import java.lang.ref.WeakReference
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.theme.ThemePresets

class SortableLateralSwitcher(context: Context): LateralSwitcherView2(context) {

    /**
     * Set once sortFixtures finishes; fixtures are appended on every run, so this guard keeps the
     * list from being filled twice.
     */
    private var sorted = false
    private var sortableMenu = SortableFixtureMenu(context, 0)
    private val fixtureList = FixtureList()
    /**
     * Maps a topic id to its position among the favourites' market nodes that have one; it is the
     * last tie-breaker in the sort.
     */
    private val competitionOrder = mutableMapOf<String, Int>()

    private fun sortFixtures() {
        // Only stems with a topic id take a position in the competition order
        var index = 0
        FavouritesManager.getInstance().collectMarketNodes().forEach { stem ->
            stem.stemData.getString(ComponentRegistry.AttributeKey.topicId)?.let {
                // A repeated topic id keeps the later index, because the map entry is overwritten.
                competitionOrder[it] = index
                index++
            }
            // Every stem becomes a fixture, whether or not it has a topic id, and each fixture
            // holds a weak reference back to the list.
            fixtureList.fixtures.add(Fixture(WeakReference(fixtureList), stem))
        }

        fixtureList.fixtures.forEach { fixture ->
            fixture.matchTime?.let {
                SortOrderCache.sortOrderMessages[it]?.let { sortOrderMessage ->
                    if (sortOrderMessage.sortOrderType == StatType.SPECIAL) {
                        val handlerClass = StatHandlerRegistry.getHandlersByName()[sortOrderMessage.order ?: ""] ?: return@forEach
                        fixture.handler = handlerClass.primaryConstructor?.call()
                    } else {
                        val handlerClass = StatHandlerRegistry.statHandlersByType[sortOrderMessage.sortOrderType] ?: return@forEach
                        fixture.handler = handlerClass.primaryConstructor?.call()
                    }

                    fixture.statKey = sortOrderMessage.order

                    fixture.handler?.setSortOrder(
                        sortOrderMessage.sortOrderType,
                        sortOrderMessage.order
                    )
                }
            }
        }

        // Sort order is later match time first, then total according to the ascending flag, then
        // competition index. For example, match times 5 and 3 put 5 first.
        fixtureList.fixtures.sortWith { first, second ->

            val lTime = first.matchTime
            val rTime = second.matchTime
            if (lTime != null && rTime != null && lTime != rTime) {
                return@sortWith if (lTime < rTime) 1 else -1
            }
            // Reached when either match time is missing, and the pair is then treated as equal.
            if (lTime == null || rTime == null) {
                GlobalState.logger.log("OverviewStatsModule Error: Favourites Switcher is missing classification id", LogLevel.ERROR)
                return@sortWith 0
            }

            val lVal = first.total
            val rVal = second.total

            val lTopic = first.stem.stemData.getString(ComponentRegistry.AttributeKey.topicId)
            val rTopic = second.stem.stemData.getString(ComponentRegistry.AttributeKey.topicId)

            val lIndex = competitionOrder[lTopic]
            val rIndex = competitionOrder[rTopic]

            // The flag comes from the first fixture's sort order message, which is valid because
            // both match times are equal here; a missing message counts as ascending.
            val configValue = SortOrderCache.sortOrderMessages[lTime]?.ascending ?: true

            // When ascending, the larger total sorts first; for example, totals 7 and 4 put 7 first.
            if (lVal != null && rVal != null && lVal != rVal) {
                if (configValue){
                    if (lVal < rVal) 1 else -1
                } else {
                    if (lVal > rVal) 1 else -1
                }
            } else if (lVal == null && rVal != null) {
                // A missing total sorts after a present one.
                1
            } else if (rVal == null && lVal != null) {
                -1
            } else {
                if (lTopic == null || rTopic == null || (lIndex == null || rIndex == null)) {
                    GlobalState.logger.log(
                        "SortableLateralSwitcher error. SortOrder missing or competitionOrderLookup incomplete",
                        LogLevel.ERROR,
                        mapOf("First Fixture" to first.toString(),
                            "First fixture topic ID" to (lTopic ?: ""),
                            "First fixture sort order" to lVal.toString(),
                            "Second Fixture" to second.toString(),
                            "Second fixture topic ID" to (rTopic ?: ""),
                            "Second fixture sort order" to rVal.toString(),
                            "Competition Order Lookup" to competitionOrder.toString()
                        )
                    )
                    return@sortWith 0
                }
                // Equal competition indexes leave the pair equal.
                if (lIndex == rIndex) {
                    return@sortWith 0
                }
                // Ascending puts the higher competition index first, so index 2 comes before index
                // 0; otherwise the lower index comes first.
                if (configValue){
                    if (lIndex < rIndex) {
                        1
                    } else {
                        -1
                    }
                } else {
                    if (lIndex <= rIndex) {
                        1
                    } else {
                        -1
                    }
                }
            }
        }

        // Hands the sorted list to the current menu.
        sortableMenu.fixtureList = fixtureList
        sorted = true
    }

    override fun getAdjacentItems(): SwipeTopics {
        // With no fixtures, the base switcher's neighbours are used instead.
        if (fixtureList.fixtures.isEmpty()) {
            return super.getAdjacentItems()
        }

        var left: String? = null
        var current: String? = null
        var right: String? = null

        val itemListSize = fixtureList.fixtures.size

        for (i in 0 until itemListSize) {
            val stem = fixtureList.fixtures[i].stem

            // Matches against the active item's stem. At either end of the list, left or right
            // stays null, and if several fixtures match, the last match wins.
            if (stem == activeItemInstance?.stem) {

                if (i > 0) {
                    left = resolveStemTopic(fixtureList.fixtures[i - 1].stem)
                }
                current = resolveStemTopic(fixtureList.fixtures[i].stem)
                if (i < fixtureList.fixtures.size - 1) {
                    right = resolveStemTopic(fixtureList.fixtures[i + 1].stem)
                }
            }
        }

        return SwipeTopics(left, current, right)
    }

    override fun createMenu() {
        // Assignment goes through the menu setter, which puts the stem and fixture list onto the
        // new menu.
        menu = SortableFixtureMenu(context)
    }

    override fun onItemStemChanged(item: SwitchableItem, stem: TopicStem) {
        super.onItemStemChanged(item, stem)

        // Only the first call sorts; every later call skips it.
        if (!sorted) {
            sortFixtures()
        }
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        super.selectItemByTopic(activeItemTopic)
        if (!sorted) {
            sortFixtures()
        }
      // Returns true whatever the base selection reported.
      return true
    }

    override fun updateMenu(stem: TopicStem, id: String) {
        menu.delegate = this
        menu.percentWidth = ScreenMetrics.percentWidth()
        menu.stem = stem

        if (!sorted) {
            sortFixtures()
        }

        // The menu is league based when the stem's hash key differs from the classification key,
        // and populateFixtures then reads sport from the grandparent stem.
        menu.leagueBased = stem.hashKey != ComponentRegistry.classification
        menu.activeId = id
        menu.lineColor = if (isInplay) classificationLineColor else ThemePresets.PresetPewter1
        menu.onInvalidated()

        scrollableContent.addChild(menu)
        menuHeader?.alpha = 0f
        // Only the switchable item matching the page id stays visible, and every other child is
        // hidden with alpha 0.
        menu.children.forEach { child ->
            when (child) {
                is SwitchableItem -> {
                    if (matchesPageId(child.id, id)) {
                        activeItemInstance = child
                        child.applyNormalFormat()
                        // After layout, this scrolls the content so the active item sits at the
                        // top and then clears the hook; the hook stays in place while there is no
                        // active item.
                        scrollableContent.postLayout = {
                            activeItemInstance?.let {
                                scrollableContent.y = 0 - it.y
                                requestChildUpdate()
                                scrollableContent.postLayout = null
                            }
                        }
                    } else {
                        (child as? View)?.alpha = 0f
                    }
                }
                else -> (child as? View)?.alpha = 0f
            }
        }
    }

    override fun setMenuHeaderText(menuStem: TopicStem, tempTopic: String?) {
        // Intentionally empty.
    }

    override val idealScroll: Float get() {
        return activeItemInstance?.let {
            // The result is offset by the cross's height, and it is 0 when there is no active
            // item.
            it.y - cross.height
        }?: 0f
    }

    override var menu: LateralSwitcherView
        get() = sortableMenu
        set(value) {
            (value as? SortableFixtureMenu)?.also {
                sortableMenu = it
                it.stem = stem
                sortableMenu.fixtureList = fixtureList
            } ?: run {
                GlobalState.logger.log("A new sortable menu was not returned", LogLevel.ERROR)
            }
        }

    override fun selectStemTopic(pd: String) {
        if (fixtureList.fixtures.isEmpty()){
            return
        }
        // Each fixture whose resolved topic equals pd is selected by its topic id, using an empty
        // string when the id is absent.
        fixtureList.fixtures.forEach { fixture ->
            if (resolveStemTopic(fixture.stem) == pd){
                val topic = fixture.stem.stemData.getString(ComponentRegistry.AttributeKey.topicId) ?: ""
                selectItemByTopic(topic)
            }
        }
    }
}
