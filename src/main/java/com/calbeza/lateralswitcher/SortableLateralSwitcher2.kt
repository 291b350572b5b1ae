/*
 * Builds a sideways swipe menu whose items are fixtures ordered by a sort order message. When the
 * stem is set, the parent stem's sort order key selects a cached SortOrderMessage, and
 * sortFixtures runs. sortFixtures collects fixtures from the stem tree, gives each one a stat
 * handler built by reflection, sorts them, and hands the list to the OverviewStatsView. updateMenu
 * then lays out that view, finds the active page and scrolls to it after layout. getAdjacentItems
 * and selectStemTopic both walk the same sorted list, so swiping and selection follow the sort
 * order.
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
import com.calbeza.overviewstatsmodule.SortOrderMessage
import com.calbeza.overviewstatsmodule.AbstractStatUpdater
import com.calbeza.overviewstatsmodule.StatHandlerRegistry
import com.calbeza.overviewstatsmodule.StatType
import logging.EntryType
import logging.LogLevel
import app.theme.ThemePresets
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

/**
 * swiper menu for a selection of sortable fixtures
 *
 * [competitionOrderLookup] stores the order of competitions as they are listed in the menu, whereas
 * the sortOrder of any particular stat is relative to the order of the event.
 */

class SortableLateralSwitcher2(context: Context) : InplayLateralSwitcher(context) {


    //region backing fields
    private var _menu: OverviewStatsView
    /**
     * Backing value for stem; the stem setter also loads the sort order message and may trigger
     * the first sort.
     */
    private var _stem: TopicStem? = null
    /**
     * Becomes true only after a complete sort. The stem setter and updateMenu sort only while it
     * is false, but onItemStemChanged re-sorts regardless.
     */
    private var sortApplied: Boolean = false
    /**
     * Stays null until the stem setter finds a numeric sort order key; every sort path returns
     * early while it is null.
     */
    private var sortOrderMessage: SortOrderMessage? = null
    //endregion

    //region local fields
    internal var fixtureList: FixtureList = FixtureList()
    /**
     * Each position is the count of earlier fixtures (with an _MA string) in the walk. A string
     * seen on several fixtures keeps the position of its last one.
     */
    private val competitionOrderLookup: MutableMap<String, Int> = mutableMapOf<String, Int>() //Fixture to competition order
    //endregion

    companion object {
        // Runs once as a post-layout callback; clearing postLayout afterwards stops it from firing
        // on later layouts.
        private fun scrollToActiveItem(switcher: SortableLateralSwitcher2) {
            switcher.activeItemInstance?.let {
                // A negative offset equal to the active item's y brings that item to the top of
                // the scrollable content; for example, an item at y = 240 gives y = -240.
                switcher.scrollableContent.y = 0f - it.y
                switcher.openMenu()
                switcher.scrollableContent.postLayout = null
            }
        }
    }

    /**
     * Kotlin requires the non-null _menu to be assigned in init, and createMenu runs later.
     */
    init {
        // Gives _menu a non-null value from the start; createMenu replaces it through the menu
        // setter.
        _menu = OverviewStatsView(context, 0)
    }

    // Collects the fixtures of every group below the given classification stem
    private fun addFixtureGroupsToList(classStem: TopicStem) {

        // Without a sort order message no handler can be chosen, so nothing is collected.
        val sortOrderMessage = this.sortOrderMessage ?: return

        // Counts across all groups, so positions continue from one group into the next rather than
        // restarting at zero.
        var compCount = 0

        classStem.getChildren().forEach { fixtureGroup ->

            fixtureGroup.getChildren().forEach { fixture ->

                fixture.stemData.getString(ComponentRegistry._MA)?.let {
                    competitionOrderLookup[it] = compCount
                    compCount++
                }

                // The fixture keeps only a weak reference back to the shared list.
                val item = Fixture(WeakReference(fixtureList), fixture)
                val orderName = sortOrderMessage.order
                val namedSortProvider: KClass<out AbstractStatUpdater>? = StatHandlerRegistry.getHandlersByName()[orderName]
                // Both lookups happen for every fixture, even though the message is the same each
                // time.
                val statTypeSortProvider: KClass<out AbstractStatUpdater>? = StatHandlerRegistry.statHandlersByType[sortOrderMessage.sortOrderType]

                // A name-based handler wins only for SPECIAL sort types with a registered order
                // name; otherwise the handler registered for the stat type is used. If neither
                // exists, the error is logged and the fixture is still added with a null handler.
                when {
                    (orderName != null && namedSortProvider != null && sortOrderMessage.sortOrderType == StatType.SPECIAL) -> {
                        // call() passes no arguments, so this works only for handler classes whose
                        // primary constructor takes no parameters.
                        item.handler = namedSortProvider.primaryConstructor?.call()
                    }
                    statTypeSortProvider != null -> {
                        item.handler = statTypeSortProvider.primaryConstructor?.call()
                    }
                    else -> {
                        GlobalState.logger.log(
                            "OverviewStatsModule Error: Unable to find sortProvider for orderType",
                            LogLevel.ERROR,
                            mapOf(
                                "Classification" to sortOrderMessage.classification.toString(),
                                "Order type" to sortOrderMessage.sortOrderType.name,
                                "Order name" to (sortOrderMessage.orderName ?: ""),
                                "Order" to (sortOrderMessage.order ?: ""),
                                "Market" to sortOrderMessage.market.toString(),
                                "Participant" to sortOrderMessage.participant.toString(),
                                "Handicap" to sortOrderMessage.handicap.toString(),
                                "Ascending" to sortOrderMessage.ascending.toString()))
                    }
                }

                // Only this grouped path records the order name as the fixture's stat key.
                item.statKey = orderName

                // The safe call skips fixtures whose handler could not be found.
                item.handler?.setSortOrder(sortOrderMessage.sortOrderType, orderName)
                fixtureList.fixtures.add(item)
            }
        }
    }

    // Collects the fixtures directly below the given stem
    private fun addFixtureToList(stem: TopicStem) {

        // Same collection as addFixtureGroupsToList, but over the stem's direct children instead
        // of its groups' children.
        val sortOrderMessage = this.sortOrderMessage ?: return

        var compCount = 0

        // Here the direct children are the fixtures themselves.
        stem.getChildren().forEach { fixture ->

            fixture.stemData.getString(ComponentRegistry._MA)?.let {
                competitionOrderLookup[it] = compCount
                compCount++
            }

            val item = Fixture(WeakReference(fixtureList), fixture)
            val orderName = sortOrderMessage.order
            val namedSortProvider: KClass<out AbstractStatUpdater>? = StatHandlerRegistry.getHandlersByName()[orderName]
            val statTypeSortProvider: KClass<out AbstractStatUpdater>? = StatHandlerRegistry.statHandlersByType[sortOrderMessage.sortOrderType]

            when {
                (orderName != null && namedSortProvider != null && sortOrderMessage.sortOrderType == StatType.SPECIAL) -> {
                    item.handler = namedSortProvider.primaryConstructor?.call()
                }
                statTypeSortProvider != null -> {
                    item.handler = statTypeSortProvider.primaryConstructor?.call()
                }
                else -> {
                    GlobalState.logger.log(
                        "OverviewStatsModule Error: Unable to find sortProvider for orderType",
                        LogLevel.ERROR,
                        mapOf(
                            "Classification" to sortOrderMessage.classification.toString(),
                            "Order type" to sortOrderMessage.sortOrderType.name,
                            "Order name" to (sortOrderMessage.orderName ?: ""),
                            "Order" to (sortOrderMessage.order ?: ""),
                            "Market" to sortOrderMessage.market.toString(),
                            "Participant" to sortOrderMessage.participant.toString(),
                            "Handicap" to sortOrderMessage.handicap.toString(),
                            "Ascending" to sortOrderMessage.ascending.toString()))
                }
            }

            if (orderName == null) return

            item.handler?.setSortOrder(sortOrderMessage.sortOrderType, orderName)
            fixtureList.fixtures.add(item)
        }
    }

    /**
     * Rebuilds fixtureList from the stem tree, sorts it, and passes it to the menu. Both the
     * message and the stem must be set first.
     */
    private fun sortFixtures() {

        val sortOrderMessage = this.sortOrderMessage ?: return
        val stem = this.stem ?: return

        if (sortOrderMessage.sortOrderType == StatType.COMPETITION) GlobalState.logger.log("SortableInplayMenu should not be used for competition sorting.", LogLevel.INFO)

        // The list is rebuilt from scratch on each call, so repeated sorts never duplicate
        // fixtures.
        fixtureList.fixtures.clear()
        val parentStem = stem.parent
        // A stem with a parent that is not the non-league key is treated as one competition among
        // its siblings, so all groups under the parent are collected; otherwise only this stem's
        // children are used.
        when {
            (parentStem != null && stem.hashKey != ComponentRegistry.nonLeagueHashKey) -> addFixtureGroupsToList(parentStem)
            else -> addFixtureToList(stem)
        }

        // A missing direction stops the method after the list is filled but before sorting. The
        // menu is not given the list and sortApplied stays false, so a later call tries again.
        val sortDirection = sortOrderMessage.ascending ?: run {
            GlobalState.logger.log("OverviewStatsModule Error: No ordering direction",
                    LogLevel.ERROR,
                    mapOf(
                        "Classification" to sortOrderMessage.classification.toString(),
                        "Order type" to sortOrderMessage.sortOrderType.name,
                        "Order name" to (sortOrderMessage.orderName ?: ""),
                        "Order" to (sortOrderMessage.order ?: ""),
                        "Market" to sortOrderMessage.market.toString(),
                        "Participant" to sortOrderMessage.participant.toString(),
                        "Handicap" to sortOrderMessage.handicap.toString(),
                        "Ascending" to "null"))
            return
        }

        // Fixtures with different totals are ordered by total. A fixture with a total goes before
        // one without. Ties fall back to competition position, and anything else compares as equal
        // after logging.
        val customComparator = kotlin.Comparator<Fixture> { p0, p1 ->
            val p0SortOrder = p0.total
            val p1SortOrder = p1.total
            val p0Competition = p0.stem.stemData.getString(ComponentRegistry._MA)
            val p1Competition = p1.stem.stemData.getString(ComponentRegistry._MA)
            val p0CompetitionPosition = getCompetitionOrderLookup()[p0Competition]
            val p1CompetitionPosition = getCompetitionOrderLookup()[p1Competition]

            when {

                (p0SortOrder != null && p1SortOrder != null && p0SortOrder.toDouble() != p1SortOrder.toDouble()) -> {
                    // Returning 1 places p0 after p1. With ascending true, totals 3 and 5 give 1,
                    // so the fixture with 5 comes first. With false, the fixture with 3 comes
                    // first.
                    val rankCondition = when (sortDirection) {
                        true -> p0SortOrder.toDouble() < p1SortOrder.toDouble()
                        false -> p0SortOrder.toDouble() > p1SortOrder.toDouble()
                    }
                    if (rankCondition) 1 else -1
                }

                (p0SortOrder == null && p1SortOrder != null) -> {
                    1
                }

                (p1SortOrder == null && p0SortOrder != null) -> {
                    -1
                }

                (p0Competition != null && p1Competition != null) && (p0CompetitionPosition != null && p1CompetitionPosition != null) -> {
                    when (sortDirection) {
                        true -> p0CompetitionPosition < p1CompetitionPosition
                        false -> p0CompetitionPosition <= p1CompetitionPosition
                    }.let {

                        // Equal positions give 0 before the direction result is consulted, which
                        // keeps the comparator symmetric for fixtures from the same competition.
                        if (p0CompetitionPosition == p1CompetitionPosition) 0 else if (it) 1 else -1
                    }
                }
                else -> {

                    // Logs every pair that reaches this branch, so one sort can log many times.
                    GlobalState.logger.log("SortableLateralSwitcher error. SortOrder missing or competitionOrderLookup incomplete",
                            LogLevel.ERROR,
                            mapOf("First Fixture" to p0.toString(), "First fixture topic ID" to (p0Competition ?: ""), "First fixture sort order" to p0SortOrder.toString(), "Second Fixture" to p1.toString(), "Second fixture topic ID" to (p1Competition ?: ""), "Second fixture sort order" to p1SortOrder.toString(), "Competition Order Lookup" to getCompetitionOrderLookup().toString()))
                    0
                }
            }
        }

        // Kotlin's sortWith on a MutableList is stable, so fixtures that compare equal keep their
        // collection order.
        fixtureList.fixtures.sortWith(customComparator)

        // Assigning the list to the menu is what makes the menu show the new order.
        _menu.fixtureList = this.fixtureList

        sortApplied = true

    }

    /**
     * Finds the active fixture by stem identity and returns the topics of its neighbours in sorted
     * order. Ends of the list leave previous or next as null, and no match leaves all three null.
     */
    override fun getAdjacentItems(): SwipeTopics {

        when {
            fixtureList.fixtures.isNotEmpty() -> {
                var prevStemTopic: String? = null
                var currentStemTopic: String? = null
                var nextStemTopic: String? = null
                for (i in 0 until fixtureList.fixtures.size) {
                    // Uses === because the active item and the fixture share the same TopicStem
                    // instance, not just equal content.
                    if (fixtureList.fixtures[i].stem === activeItemInstance?.stem) {
                        when (i) {
                            0 -> currentStemTopic = resolveStemTopic(fixtureList.fixtures[i].stem)
                            else -> {
                                prevStemTopic = resolveStemTopic(fixtureList.fixtures[i - 1].stem)
                                currentStemTopic = resolveStemTopic(fixtureList.fixtures[i].stem)
                            }
                        }
                        if (i < fixtureList.fixtures.size - 1) {
                            nextStemTopic = resolveStemTopic(fixtureList.fixtures[i + 1].stem)
                        }
                    }
                }
                return SwipeTopics(prevStemTopic, currentStemTopic, nextStemTopic)
            }
            else -> return super.getAdjacentItems()
        }
    }

    /**
     * Goes through the menu setter, which attaches the current stem and fixture list to the new
     * view.
     */
    override fun createMenu() {
        menu = OverviewStatsView(context)
    }

    override fun onItemStemChanged(item: SwitchableItem, stem: TopicStem) {
        super.onItemStemChanged(item, stem)

        // Any change to an item's stem can change totals, so the list is re-sorted every time.
        sortFixtures()

    }

    /**
     * Configures the menu, adds it to the scrollable content, and keeps only the page matching id
     * visible.
     */
    override fun updateMenu(stem: TopicStem, id: String) {

        menu.delegate = this
        menu.percentWidth = ScreenMetrics.fullWidth

        // Sorting must come before onInvalidated below, so the menu draws from the ordered list.
        if (!sortApplied) sortFixtures()

        menu.leagueBased = stem.hashKey != ComponentRegistry.nonLeagueHashKey

        menu.activeId = id

        menu.lineColor = if (isInplay) classificationLineColor else ThemePresets.PresetWhite

        // A selectable child overrides the line colour chosen above and shrinks the menu to 70 %.
        if (hasSelectableChild(stem)) {
            menu.scaleFactor = 0.7f
            menu.lineColor = ThemePresets.PresetWhite
        }
        menu.onInvalidated()
        scrollableContent.addChild(menu)

        menuHeader?.alpha = 0f

        // Non-matching pages and non-page children are hidden through alpha rather than removed,
        // so the layout stays the same.
        for (menuItem in menu.children) {
            val page = menuItem as? SwitchableItem
            when {
                page != null -> {
                    when {
                        matchesPageId(page.id, id) -> {
                            activeItemInstance = page
                            page.applyNormalFormat()
                            // Scrolling waits for layout, because the active page's y is only
                            // valid after it has been laid out.
                            scrollableContent.postLayout = { scrollToActiveItem(this) }
                        }
                        else -> (menuItem as? android.view.View)?.alpha = 0f
                    }
                }
                else -> (menuItem as? android.view.View)?.alpha = 0f
            }
        }

    }

    /**
     * Left empty, so this switcher never shows header text; updateMenu also hides the header by
     * setting alpha to 0.
     */
    override fun setMenuHeaderText(menuStem: TopicStem, text: String?) {
    }


    override var menu: LateralSwitcherView
        get() = _menu
        set(value) {
            // Only an OverviewStatsView can hold a fixture list. Any other view is logged and
            // ignored, leaving the previous menu in place.
            if (value is OverviewStatsView) {
                _menu = value
                _menu.stem = stem
                _menu.fixtureList = fixtureList
            } else {
                GlobalState.logger.log("A new sortable menu was not returned", LogLevel.ERROR)
            }
        }

    override var stem: TopicStem?
        get() = _stem
        set(value) {
            _stem = value
            // The parent's sort order key must parse as an Int; it is the index into
            // SortOrderCache. A missing or non-numeric key leaves the message unchanged and skips
            // sorting.
            value?.parent?.stemData?.getString(ComponentRegistry.sortOrderKey)?.toIntOrNull()?.let {

                // Once a sort has succeeded, later stem changes do not reload the message.
                if (!sortApplied) {
                    sortOrderMessage = SortOrderCache.sortOrderMessages[it]
                    sortFixtures()
                }
            }

        }

    /**
     * Exposes the same mutable map the comparator reads, not a copy.
     */
    fun getCompetitionOrderLookup() = competitionOrderLookup

    override val idealScroll: Float
        get() {

            activeItemInstance?.let {
                // Subtracting the cross height keeps the active item just below the cross; for
                // example, y = 300 and a height of 48 give 252. With no active item the scroll is
                // 0.
                return it.y - cross.height
            } ?: return 0f

        }

    /**
     * Selects through every fixture whose resolved topic equals pd, using its _MA string or ""
     * when that string is missing.
     */
    override fun selectStemTopic(pd: String) {
        when {
            fixtureList.fixtures.isEmpty() -> return
            else -> {

                fixtureList.fixtures.forEach { fixture ->
                    resolveStemTopic(fixture.stem).takeIf { it == pd }?.let {
                        selectItemByTopic(fixture.stem.stemData.getString(ComponentRegistry._MA) ?: "")
                    }
                }
            }
        }
    }


}
