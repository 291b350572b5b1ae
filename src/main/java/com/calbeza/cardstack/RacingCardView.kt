/*
 * Shows racing pages in a shared bridged web view inside a stacked card, with a racing header on
 * top, an optional switcher menu over a dimmed background, and a nav bar inserted behind the card
 * in its parent. A page data string drives the whole card. loadPage and onCardCreated fire three
 * subscriptions: loadRacingSwipe sets selectedStem, then applyStem and setupNavBar run;
 * requestSwitcherTopic fills locationTopic for openSwitcher; getCardSwipeTopics fills the left,
 * current and right neighbours. The subscription callbacks and the card-stack, switcher and nav
 * bar callbacks all read and write the same fields: initPageData, selectedStem, selectedChild,
 * racingSelections and cardSwipeStems. onCardReleased sets closing, so any later setupNavBar call
 * removes the nav bar instead of building it.
 */
package com.calbeza.cardstack

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.cardstack.LoadingWebView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.DarkwashView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.racingnavbar.RacingNavBarView
import com.calbeza.racingnavbarcommon.BaseNavBarController
import com.calbeza.racingnavbarcommon.CardStackSwipeHost
import com.calbeza.racingnavbarcommon.NavBarSelectionListener
import com.calbeza.racingswitcher.RacingCardView as RacingHeaderView
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.racingswitcher.SwitcherShareListener
import com.calbeza.sharemodule.ShareCardView
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.min
import logging.LogLevel
import kotlin.math.roundToInt
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.gen6.ui.StemObserver
import switcher.MenuDelegate
import app.theme.ThemePresets

/**
 * One object implements the web view, switcher, nav bar and card-stack listener interfaces, so all
 * of those callbacks land here. Most of its state is changed from message subscription callbacks,
 * which can arrive after the card has moved on to another page.
 */
class RacingCardView(context: Context) :
        LayoutView(context), Card, WebBridgeListener, MenuDelegate,
        NavBarSelectionListener, CardStackSwipeHost, SwitcherShareListener {

    /**
     * Rebuilt from empty by updateSavedSwipeTopics. It holds one key per stem of cardSwipeStems
     * that swipeTopicFor accepts, in list order.
     */
    override var allSwipeTopics: List<String> = emptyList()

    override val cardSwitcherColour: Color2 = ThemePresets.PresetGreyDark0

    /**
     * removalNavigationURL reads only the part between the first and second "#" of this value.
     */
    override var returningURL: String = ""
    override var topic: String = ""
    /**
     * maxOffset and minOffset are set from the nav bar padding and height in setupNavBar, loadPage
     * and scrollWebViewTo, or fixed at 10 in next-races mode.
     */
    override var slideState: ScrollState = ScrollState()
    override var initPageData: String = ""
    override val sideSwipeable = true
    /**
     * Replaced when a getCardSwipeTopics or getAntePostCardSwipeTopics subscription delivers.
     * swipeTopics returns it except in next-races mode.
     */
    private var currentSwipeTopics: SwipeTopics = SwipeTopics(null, null, null)
    /**
     * Added to the top inset whenever the card's own y is computed, together with navBarPadding
     * unless the switcher is open.
     */
    private val webviewGap = 10f
    /**
     * isFirstRaceClass and isOtherRaceClass compare this against the region id that their callers
     * pass in.
     */
    private val racingClassId = "103"

    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    override var delegate: WeakReference<CardStackListener>? = null
    override var screenshot: SnapshotCardView? = null
    override var blackground: ComponentView? = null
    override var returningScroll: Point2? = null
    override var webView: BridgedWebView? = null
    override var lockNavigation: Boolean = false
    override var savedSwipeTopics: SwipeTopics? = null
    override var cardstack: CardStack? = null
    override var customUrl: String? = null

    /**
     * An unchanged value returns early, so the nav bar is only told about real changes. The value
     * is forwarded only when the nav bar is also a CardStackSwipeHost.
     */
    override var cardStackIsSwiping: Boolean = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            (navBar as? CardStackSwipeHost)?.cardStackIsSwiping = value
        }

    // True while the switcher menu is open over the card
    private var switcherOpen = false
    /**
     * Set by the title search to the race stem that matched the page's race number.
     * updateSavedSwipeTopics reads its race link and does nothing while this is null.
     */
    private var selectedChild: TopicStem? = null
    /**
     * Null until updateSavedSwipeTopics fills it. Until then swipeTopicFor returns null and both
     * race class tests return false.
     */
    private var racingSelections: RacingSelections? = null

    /**
     * Written after every delivery in requestSwitcherTopic. True hides the header chevron; false
     * shows it.
     */
    private var noSwitcherTopic: Boolean = false
        set(value) {
            field = value
            racingHeader.racingItem.chevron.visibility = if (!value) View.VISIBLE else View.GONE
        }

    /**
     * Setting true switches the card to paged mode: the nav bar is taken off, padding becomes 10,
     * saved swipe keys are recomputed and page control is shown. Setting false only stores the
     * value; onPageDataChanged clears requiresPageControl and the control itself.
     */
    private var fromNextRaces: Boolean = false
        set(value) {
            field = value
            if (value) {
                requiresPageControl = true
                navBar?.removeFromParent()
                navBarHeight = 10f
                updateSavedSwipeTopics()
                paginationDelegate?.get()?.showSelectionsWithControl(true, true)
                slideState.maxOffset = 10
            }
        }

    /**
     * Set only by the loadRacingSwipe subscription. setupNavBar returns at once while this is
     * null, and onPageDataChanged uses it to refresh the title.
     */
    private var selectedStem: TopicStem? = null
    var switcher: SwitcherCard? = null
    private var navBar: BaseNavBarController? = null
    private var baseline: LoadingWebView? = null
    /**
     * Nav bar height minus 23 once a bar exists (49 gives 26); before that, or after a reset, the
     * RaceType padding. navBarPadding returns it in the normal case.
     */
    private var navBarHeight: Float = 0f
    /**
     * Set when a full page ratio of 1 arrives before any nav bar exists, and by onCardReset.
     * setupNavBar then replays ratio 1 and hides the screenshot.
     */
    private var pendingNavBarReveal = false
    /**
     * navBarPadding scaled by the latest scroll ratio and rounded: padding 26 at ratio 0.5 gives
     * 13.
     */
    private var navBarOffset = 0
    private var closing: Boolean = false
    var paginationDelegate: WeakReference<RacingCardView2>? = null
    /**
     * Position in cardSwipeStems of the stem whose fixture reference matched, used as the start of
     * findNextSwipe.
     */
    private var selectedIndex: Int = 0

    /**
     * Dimmed full-screen layer placed under the switcher menu. openSwitcher adds it, and tapping
     * it or a page change removes it.
     */
    val switcherBackground: DarkwashView
    private val racingHeader: RacingHeaderView

    /**
     * The observer keeps the background the size of the screen. The tap handler undoes what
     * openSwitcher set up: it closes the menu, removes the layer and unlocks navigation both in
     * the pagination delegate and here.
     */
    init {
        val background = DarkwashView(context)
        UiState.registerObserver {
            background.setHeight(it.height)
            background.setWidth(it.width)
        }
        background.background = Color2(0, 0.4f)
        background.tapHandler = {
            switcher?.closeMenu()
            background.removeFromParent()
            paginationDelegate?.get()?.setNavigationLocked(false)
            lockNavigation = false
        }
        switcherBackground = background
        // The header is given this card as its listener and is only added as a child in
        // syncRacingBarWidth.
        racingHeader = RacingHeaderView(context, this)
    }

    /**
     * Filled by requestRaceList with the grandchildren of the first child of the race list stem.
     * Their order defines previous and next for swiping.
     */
    private var cardSwipeStems: List<TopicStem> = emptyList()
    /**
     * Cleared at the start of each requestSwitcherTopic, so openSwitcher never subscribes to the
     * previous page's topic.
     */
    private var locationTopic: String = ""
    /**
     * Pushed in racingNavBarItemSelected outside back replays and popped from the end by
     * navigateBack, so it behaves as a stack.
     */
    private var cardHistory: ArrayList<BackNavOrder> = ArrayList()

    /**
     * fromNextRaces is tested first, so a next-races card gets 10 even on an ante-post page.
     * Ante-post otherwise gets 0.
     */
    private val navBarPadding: Float
        get() =
                when {
                    fromNextRaces -> 10f
                    RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE -> 0f
                    else -> navBarHeight
                }

    /**
     * The result is the header height minus the top overscroll and slide offset, plus web content
     * scroll, capped at the header height. Example: header 60, overScroll -24, offset 40, scroll 0
     * gives 60 - (-24 + 40) - 1 = 43; with offset 10 the sum is 73, so it is capped at 60.
     * Ante-post pages sit one more point higher.
     */
    private val webviewY: Float
        get() {
            val scroll = webView?.scrollOffset?.y ?: 0f
            val headerHeight = racingHeader.height
            val offset = slideState.offset
            val position = min(headerHeight - (overScroll + offset) - 1 + scroll, headerHeight)
            return if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) position - 1f else position
        }

    /**
     * The value stays 0 unless registerObserver runs the block before returning. When it does, the
     * result is minus the top inset, so an inset of 24 gives -24.
     */
    override val overScroll: Float
        get() {
            var overScroll = 0f
            UiState.registerObserver { overScroll = -it.insetTop }
            return overScroll
        }

    /**
     * In next-races mode the keys saved by updateSavedSwipeTopics are used, and an all-null set
     * stands in when none were found.
     */
    override val swipeTopics: SwipeTopics
        get() =
                if (fromNextRaces) savedSwipeTopics ?: SwipeTopics(null, null, null)
                else currentSwipeTopics

    override val switcherMenuOpen: Boolean
        get() = switcher?.menuOpen == true

    override val supportsFullScreenPresentation: Boolean
        get() = false

    /**
     * Takes the segment after the first "#" and appends "+CC;": "x#AS/B1/#y" gives "AS/B1/+CC;".
     * Without any "#" it logs an error and returns an empty string.
     */
    override val removalNavigationURL: String
        get() {
            val parts = returningURL.split("#")
            if (parts.size <= 1) {
                GlobalState.logger().log(
                        "Webview return URL is invalid, card will show blank",
                        LogLevel.ERROR,
                        mapOf("Returning url" to returningURL),
                        stackTrace = Throwable().stackTrace
                )
                return ""
            }
            return parts[1] + "+CC;"
        }

    /**
     * %5E is decoded to ^ before the page data is shared statically with SwitcherCard, so the
     * switcher sees the same form that the title search and key matching use.
     */
    private fun applyStem(stem: TopicStem) {
        initPageData = initPageData.replace("%5E", "^")
        SwitcherCard.updatePageData(initPageData)
        racingHeader.racingItem.classificationIcon.name = chooseRacingIcon(initPageData)
        racingHeader.racingItem.chevron.name = "racingswitcher/chevronDown.png"
        // findSelectedRaceTitle must run before updateSavedSwipeTopics, because it sets the
        // selectedChild that the key calculation reads.
        racingHeader.racingItem.setTitleText(findSelectedRaceTitle(stem, initPageData))
        updateSavedSwipeTopics()
        if (fromNextRaces) {
            paginationDelegate?.get()?.showSelectionsWithControl(true, false)
        }
    }

    private fun updateSavedSwipeTopics() {
        // Nothing changes when no race is selected or the race has no link.
        val raceLink = selectedChild?.stemData?.getString(ComponentRegistry.raceLink) ?: return
        var fixture: String = raceLink
        // A link containing "F" is reduced to the text after the first "F" of its third
        // "#"-separated part: "#AC#B2F55#" gives "55". Any other link is compared whole.
        if (raceLink.contains("F")) {
            fixture = raceLink.split("#")[2].split("F")[1]
        }
        // The pagination delegate's selections win. Otherwise a default with both flags true is
        // used, so the class tests below have something to check.
        racingSelections = paginationDelegate?.get()?.racingSelections
                ?: RacingSelections(listOf("2", "73", "4", "88"), true, true)
        allSwipeTopics = emptyList()
        var previousKey: String? = null
        var nextKey: String? = null
        // Each stem that swipeTopicFor accepts adds its key. A stem whose fixture reference equals
        // the selected fixture also yields the previous, current and next keys. If several stems
        // match, the last match decides savedSwipeTopics.
        for (stem in cardSwipeStems) {
            val key = swipeTopicFor(stem)
            if (key != null) {
                allSwipeTopics = allSwipeTopics + key
            }
            if (stem.stemData.getString(ComponentRegistry.fixtureReference) == fixture) {
                val index = cardSwipeStems.indexOf(stem)
                selectedIndex = index
                // The first stem has no previous key, and the last stem has no next key (see the
                // check below).
                if (index != 0) {
                    val previous = findPreviousSwipe(index)
                    if (previous != null) {
                        previousKey = buildSwipeKey(
                                previous.stemData.getString(ComponentRegistry.classificationId).toString(),
                                previous.stemData.getString(ComponentRegistry.regionId).toString(),
                                previous.stemData.getString(ComponentRegistry.competitionId).toString(),
                                previous.stemData.getString(ComponentRegistry.eventId).toString(),
                                previous.stemData.getString(ComponentRegistry.fixtureId).toString()
                        )
                    }
                }
                val data = stem.stemData
                val currentKey = buildSwipeKey(
                        data.getString(ComponentRegistry.classificationId).toString(),
                        data.getString(ComponentRegistry.regionId).toString(),
                        data.getString(ComponentRegistry.competitionId).toString(),
                        data.getString(ComponentRegistry.eventId).toString(),
                        data.getString(ComponentRegistry.fixtureId).toString()
                )
                if (selectedIndex != cardSwipeStems.size - 1) {
                    val next = findNextSwipe(selectedIndex)
                    if (next != null) {
                        nextKey = buildSwipeKey(
                                next.stemData.getString(ComponentRegistry.classificationId).toString(),
                                next.stemData.getString(ComponentRegistry.regionId).toString(),
                                next.stemData.getString(ComponentRegistry.competitionId).toString(),
                                next.stemData.getString(ComponentRegistry.eventId).toString(),
                                next.stemData.getString(ComponentRegistry.fixtureId).toString()
                        )
                    }
                }
                // Written only when a fixture match is found; otherwise the earlier saved keys
                // stay in place.
                savedSwipeTopics = SwipeTopics(previousKey, currentKey, nextKey)
            }
        }
    }

    /**
     * Sizes the header to the card's current width and adds it. This is called once, from
     * onCardCreated.
     */
    private fun syncRacingBarWidth() {
        racingHeader.setWidth(width)
        addChild(racingHeader)
    }

    /**
     * The checks run in a fixed order. There is no stem yet, so nothing happens. Next-races mode
     * never has a nav bar. A closing card removes its bar. Ante-post pages get no bar and a max
     * offset of 0 but still reposition the web view.
     */
    private fun setupNavBar() {
        val stem = selectedStem ?: return
        if (fromNextRaces) {
            return
        }
        if (closing) {
            navBar?.removeFromParent()
            return
        }
        if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
            slideState.maxOffset = 0
            GlobalState.mainQueue.post { webView?.y = webviewY }
            return
        }
        // Replays a full-ratio page swipe that arrived before the bar existed.
        if (pendingNavBarReveal) {
            onPageRatio(1.0f)
            screenshot?.alpha = 0.0f
        }
        val currentNavBar = navBar
        // An existing bar only gets the new stem. A new bar is built, sized and inserted once.
        if (currentNavBar != null) {
            currentNavBar.onStemChanged(stem, initPageData)
        } else {
            val newNavBar = RacingNavBarView(context)
            navBar = newNavBar
            newNavBar.percentWidth = ScreenMetrics.fullWidthPercent()
            newNavBar.delegate = this
            newNavBar.setWidth(width)
            newNavBar.setHeight(49.0f)
            newNavBar.onStemChanged(stem, initPageData)
            newNavBar.includeInLayout = false
            val group = parent as? ViewGroup
            if (group != null) {
                // The nav bar sits directly behind the card in the parent
                val index = group.indexOfChild(this)
                superview?.insertChild(newNavBar, index)
                // With the 49-point bar this gives 26. maxOffset then becomes that padding and
                // minOffset becomes -49, so the card slides between the two. This happens only
                // when the parent is a ViewGroup; otherwise the bar exists but is not inserted.
                navBarHeight = newNavBar.height - 23
                slideState.maxOffset = navBarPadding.toInt()
                switcher?.hasNavBar = true
                slideState.minOffset = (-newNavBar.height).toInt()
            }
        }
        // The web view's y is set on a later main-queue turn rather than inline, and the stack is
        // told that its contents changed.
        GlobalState.mainQueue.post { webView?.y = webviewY }
        delegate?.get()?.onStackChanged()
    }

    // Key format: #AC#B<classification>#C<region>#D<competition>#E<event>#F<fixture>#
    private fun buildSwipeKey(
            classificationId: String,
            regionId: String,
            competitionId: String,
            eventId: String,
            fixtureId: String
    ): String {
        // Example: ids 2, 1, 3, 4 and 5 give "#AC#B2#C1#D3#E4#F5#".
        return "#AC#B" + classificationId + "#C" + regionId + "#D" + competitionId + "#E" + eventId + "#F" + fixtureId + "#"
    }

    /**
     * Returns null unless the stem's classification id is among the selected classifications and
     * its region passes one of the two class tests.
     */
    private fun swipeTopicFor(stems: TopicStem): String? {
        val regionId = stems.stemData.getString(ComponentRegistry.regionId)
        val classificationId = stems.stemData.getString(ComponentRegistry.classificationId)
        var selected = false
        val selections = racingSelections
        if (selections != null) {
            for (id in selections.classifications) {
                if (id == classificationId) {
                    selected = true
                }
            }
        }
        var key: String? = null
        if (!selected) {
            return null
        }
        // ausSelected accepts only the region equal to racingClassId, and rowSelected accepts
        // every other region, so with both set any region passes.
        if (isFirstRaceClass(regionId) || isOtherRaceClass(regionId)) {
            key = buildSwipeKey(
                    stems.stemData.getString(ComponentRegistry.classificationId).toString(),
                    stems.stemData.getString(ComponentRegistry.regionId).toString(),
                    stems.stemData.getString(ComponentRegistry.competitionId).toString(),
                    stems.stemData.getString(ComponentRegistry.eventId).toString(),
                    stems.stemData.getString(ComponentRegistry.fixtureId).toString()
            )
        }
        return key
    }

    /**
     * Any old switcher is removed and replaced. The new one only gets content, the dimmed
     * background and navigation locking when the locationTopic subscription delivers a stem. The
     * "#H0#" part is stripped from the page data that the switcher loads.
     */
    private fun openSwitcher() {
        switcher?.removeFromParent()
        val switcherView = SwitcherCard(context, true)
        switcherView.percentWidth = ScreenMetrics.fullWidthPercent()
        switcherView.delegate = this
        switcher = switcherView
        GlobalState.messageHandler.subscribe(locationTopic) { topicId ->
            val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
            val pageData = initPageData.replace("#H0#", "")
            switcher?.load(stem, pageData, RaceType.fromPageData(initPageData))
            // The background is added before the switcher, so the switcher comes after it in child
            // order and sits above it.
            addChild(switcherBackground)
            val currentSwitcher = switcher
            if (currentSwitcher != null) {
                addChild(currentSwitcher)
            }
            paginationDelegate?.get()?.setNavigationLocked(true)
            lockNavigation = true
        }
    }

    /**
     * Ante-post races are direct children of the stem. Children marked "Z^1#Y#" are skipped, and
     * the first child whose race number matches becomes selectedChild and the switcher's current
     * page. The title prefers the parent's name and then the child's own; if both are missing, an
     * empty title is returned.
     */
    private fun findAntePostRaceTitle(stem: TopicStem, selectedRace: String): String {
        val raceKey = TextFormatter.getRaceNumber(selectedRace)
        var title = ""
        if (raceKey == null) {
            return ""
        }
        for (child in stem.getChildren()) {
            val pageData = child.stemData.getString(ComponentRegistry.pageData)
            if (pageData == null || pageData.contains("Z^1#Y#")) {
                continue
            }
            val childKey = TextFormatter.getRaceNumber(pageData)
            if (childKey == null || raceKey != childKey) {
                continue
            }
            selectedChild = child
            SwitcherCard.currentPageData = child.stemData.getString(ComponentRegistry.pageData) ?: ""
            title = child.parent?.stemData?.getString(ComponentRegistry.name)
                    ?: child.stemData.getString(ComponentRegistry.name)
                    ?: return title
            break
        }
        return title
    }

    /**
     * Without a race number in the page data the title is empty. Other races sit three levels down
     * (group, meeting, race), and the first race number match wins, with the same side effects and
     * name preference as the ante-post search.
     */
    private fun findSelectedRaceTitle(stem: TopicStem, selectedRace: String): String {
        val raceKey = TextFormatter.getRaceNumber(selectedRace) ?: return ""
        if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
            return findAntePostRaceTitle(stem, selectedRace)
        }
        for (group in stem.getChildren()) {
            for (meeting in group.getChildren()) {
                for (race in meeting.getChildren()) {
                    val pageData = race.stemData.getString(ComponentRegistry.pageData) ?: continue
                    val childKey = TextFormatter.getRaceNumber(pageData)
                    if (childKey == null || raceKey != childKey) {
                        continue
                    }
                    selectedChild = race
                    SwitcherCard.currentPageData = race.stemData.getString(ComponentRegistry.pageData) ?: ""
                    return race.parent?.stemData?.getString(ComponentRegistry.name)
                            ?: race.stemData.getString(ComponentRegistry.name)
                            ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Substring checks run in order, so the horse racing pair is tested before the greyhound pair,
     * and any other text falls through to trotting.
     */
    private fun chooseRacingIcon(selectedRace: String): String {
        val currentRacingIcon =
                if (selectedRace.contains("B2") || selectedRace.contains("B73"))
                        "racingswitcher/horseRacing.png"
                else if (selectedRace.contains("B4") || selectedRace.contains("B85"))
                        "racingswitcher/greyhounds.png"
                else "racingswitcher/trotting.png"
        return currentRacingIcon
    }

    // Walks back through the swipe stems to the nearest one the racing selections allow
    private fun findPreviousSwipe(selectedIndex: Int): TopicStem? {
        val index = selectedIndex - 1
        if (index < 0) {
            return null
        }
        val stem = cardSwipeStems[index]
        val selections = racingSelections
        if (selections != null) {
            for (id in selections.classifications) {
                val regionId = stem.stemData.getString(ComponentRegistry.regionId) ?: return null
                val classificationId = stem.stemData.getString(ComponentRegistry.classificationId) ?: return null
                if (id != classificationId || !isFirstRaceClass(regionId) && !isOtherRaceClass(regionId)) {
                    continue
                }
                return stem
            }
        }
        return findPreviousSwipe(index)
    }

    // Walks forward through the swipe stems to the nearest one the racing selections allow
    private fun findNextSwipe(selectedIndex: Int): TopicStem? {
        val index = selectedIndex + 1
        if (index >= cardSwipeStems.size) {
            return null
        }
        val stem = cardSwipeStems[index]
        val selections = racingSelections
        if (selections != null) {
            for (id in selections.classifications) {
                val regionId = stem.stemData.getString(ComponentRegistry.regionId) ?: return null
                val classificationId = stem.stemData.getString(ComponentRegistry.classificationId) ?: return null
                if (id != classificationId || !isFirstRaceClass(regionId) && !isOtherRaceClass(regionId)) {
                    continue
                }
                return stem
            }
        }
        return findNextSwipe(index)
    }

    /**
     * The call sites pass a region id here, despite the parameter name.
     */
    private fun isFirstRaceClass(classId: String?): Boolean {
        val initClass = racingSelections ?: return false
        return initClass.ausSelected && classId == racingClassId
    }

    /**
     * Accepts every region except racingClassId, and only while rowSelected is set.
     */
    private fun isOtherRaceClass(classId: String?): Boolean {
        val initClass = racingSelections ?: return false
        return initClass.rowSelected && classId != racingClassId
    }

    /**
     * The topic replaces the second "#"-separated segment with "APM" and appends "Z^0#Y#":
     * "#AC#B2#" gives "#APM#B2#Z^0#Y#". Note that replace changes every occurrence of that
     * segment.
     */
    private fun getAntePostCardSwipeTopics() {
        val topics = SwipeTopics(null, null, null)
        val pageData = initPageData
        val segment = initPageData.split("#")[1]
        val topic = if (pageData.contains(segment)) pageData.replace(segment, "APM") + "Z^0#Y#" else pageData
        // Neighbours are found among the stem's direct children by matching initPageData as it is
        // when the callback runs. A left neighbour marked "Z^1#Y#" or without page data counts as
        // none. The loop stops only once all three sides are found, and currentSwipeTopics is
        // replaced even when nothing matched.
        GlobalState.messageHandler.subscribe(topic) { topicId ->
            val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
            if (stem.getChildren().isNotEmpty()) {
                val size = stem.getChildren().size
                for (i in 0 until size) {
                    if (stem.getChildren()[i].stemData.getString(ComponentRegistry.pageData) == initPageData) {
                        val previousIndex = i - 1
                        if (previousIndex >= 0) {
                            val previous = stem.getChildren().getOrNull(previousIndex)?.stemData?.getString(ComponentRegistry.pageData) ?: ""
                            if (previous != "" && !previous.contains("Z^1#Y#")) {
                                topics.left = previous
                            } else {
                                topics.left = null
                            }
                        }
                        topics.current = stem.getChildren().getOrNull(i)?.stemData?.getString(ComponentRegistry.pageData)
                        val nextIndex = i + 1
                        if (nextIndex < size) {
                            topics.right = stem.getChildren().getOrNull(nextIndex)?.stemData?.getString(ComponentRegistry.pageData)
                        }
                        if (topics.current != null && topics.left != null && topics.right != null) {
                            break
                        }
                    }
                }
            }
            currentSwipeTopics = topics
        }
    }

    /**
     * Normalises the page data into a subscription topic. With "#H0#" only %5E is decoded.
     * Otherwise the text is cut just after the code following "#L" (or "#F"), with "#H0" inserted
     * before "#L" or "#H0#" appended after "#F". Examples: "#AC#B2#L9#X#" gives "#AC#B2#H0#L9#",
     * and "#AC#B2#F7#X#" gives "#AC#B2#F7#H0#". If neither separator is present, the page data is
     * used raw.
     */
    private fun getCardSwipeTopics() {
        val topics = SwipeTopics(null, null, null)
        var pageData = initPageData
        if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
            getAntePostCardSwipeTopics()
            return
        }
        if (pageData.contains("#H0#")) {
            pageData = initPageData.replace("%5E", "^")
        } else {
            val separator = if (initPageData.contains("#L")) "#L" else "#F"
            val parts = initPageData.split(separator)
            if (parts.size > 1) {
                val prefix = parts[0]
                val code = parts[1].split("#")[0]
                if (separator == "#L") {
                    pageData = prefix
                    if (!prefix.startsWith("#H0#")) {
                        pageData = pageData + "#H0"
                    }
                    pageData = pageData + separator + code + "#"
                } else {
                    val combined = prefix + separator + code
                    pageData = combined
                    if (!combined.startsWith("#H0#")) {
                        pageData = pageData + "#H0#"
                    }
                }
            }
        }
        // Races sit four levels down, and matching uses the normalised topic text, not
        // initPageData. Nothing breaks the loop, so a later match overwrites an earlier one. The
        // one topics object serves every delivery on this subscription.
        GlobalState.messageHandler.subscribe(pageData) { topicId ->
            val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
            if (stem.getChildren().isNotEmpty()) {
                for (group in stem.getChildren()) {
                    for (meeting in group.getChildren()) {
                        for (race in meeting.getChildren()) {
                            val size = race.getChildren().size
                            if (size > 0) {
                                for (i in 0 until size) {
                                    val current = race.getChildren().getOrNull(i)?.stemData?.getString(ComponentRegistry.pageData)
                                    if (current == pageData) {
                                        val previousIndex = i - 1
                                        if (previousIndex >= 0) {
                                            topics.left = race.getChildren().getOrNull(previousIndex)?.stemData?.getString(ComponentRegistry.pageData)
                                        }
                                        topics.current = race.getChildren().getOrNull(i)?.stemData?.getString(ComponentRegistry.pageData)
                                        val nextIndex = i + 1
                                        if (nextIndex < size) {
                                            topics.right = race.getChildren().getOrNull(nextIndex)?.stemData?.getString(ComponentRegistry.pageData)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            currentSwipeTopics = topics
        }
    }

    /**
     * Without a web view nothing happens, and initPageData keeps its old value. Offsets are only
     * updated when a bar exists, because a missing bar gives -23, which is rejected.
     */
    private fun loadPage(pageData: String) {
        val currentWebView = webView ?: return
        val newHeight = (navBar?.height ?: 0.0f) - 23.0f
        if (slideState.maxOffset.toFloat() != newHeight && newHeight >= 0.0f) {
            navBarHeight = newHeight
            slideState.maxOffset = navBarPadding.toInt()
        }
        initPageData = pageData
        // The hash is the page data with "#" turned into "/" and "^" into %5E: "#AC#B^1#" loads
        // "/AC/B%5E1/".
        currentWebView.loadHash(pageData.replace("#", "/").replace("^", "%5E"))
        // The same three subscriptions fire as in onCardCreated, now for the new page.
        loadRacingSwipe()
        requestSwitcherTopic()
        getCardSwipeTopics()
    }

    /**
     * The first child carrying a switcher topic wins. noSwitcherTopic is recomputed after every
     * delivery, so the chevron follows the latest answer.
     */
    private fun requestSwitcherTopic() {
        val pageData = initPageData
        locationTopic = ""
        GlobalState.messageHandler.subscribe(pageData) { topicId ->
            val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
            val switcherTopic = stem.getChildren().firstNotNullOfOrNull { it.stemData.getString(ComponentRegistry.switcherTopic) }
            if (switcherTopic != null) {
                locationTopic = switcherTopic
            }
            noSwitcherTopic = locationTopic == ""
        }
    }

    /**
     * Non-ante-post topics replace the segment with "ARM" and cut at the first "E": "#AC#B2#E5#"
     * gives "#ARM#B2#".
     */
    private fun loadRacingSwipe() {
        val segment = initPageData.split("#")[1]
        if (initPageData.contains(segment)) {
            val topic =
                    if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE)
                        initPageData.replace(segment, "APM") + "Z^0#Y#"
                    else initPageData.replace(segment, "ARM").split("E")[0].trim()
            GlobalState.messageHandler.subscribe(topic) { topicId ->
                val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
                // The stem must be stored before setupNavBar runs, because setupNavBar returns
                // early without it. applyStem runs in between, so the title, selected child and
                // saved keys are current when the bar is built.
                selectedStem = stem
                applyStem(stem)
                setupNavBar()
            }
        }
    }

    /**
     * Needs both a web view and a switcher. The old overlay is removed first so only one exists.
     * Example: height 800, switcher y 0, offset 0 gives height 737.
     */
    private fun addSwitcherOverlay() {
        if (webView == null) {
            return
        }
        baseline?.removeFromParent()
        val currentSwitcher = switcher
        if (currentSwitcher != null) {
            val overlay = LoadingWebView(context)
            baseline = overlay
            overlay.includeInLayout = false
            overlay.setHeight(height - (currentSwitcher.y + 63) - slideState.offset)
            overlay.setWidth(width)
            overlay.webview = webView
            // The overlay's baseline follows the top inset plus 10, and the observer in
            // scrollWebViewTo updates it again on later changes.
            UiState.registerObserver { overlay.baseline = it.insetTop + 10 }
            addChild(overlay)
            overlay.y = 63.0f
        }
    }

    private fun requestRaceList() {
        // The topic is built from the user's region code and language id. Each delivery replaces
        // cardSwipeStems, so swipe keys use whichever list arrived last.
        val topic = "DR2488S" + GlobalState.user.regionCode + "_" + GlobalState.user.languageId + "_0"
        GlobalState.messageHandler.subscribe(topic) { topicId ->
            val stem = GlobalState.store.findStem(topicId) ?: return@subscribe
            cardSwipeStems = stem.getChildren()[0].getChildren()
        }
    }

    /**
     * Without a bar, only a full ratio of 1 is remembered for setupNavBar; smaller ratios are
     * dropped.
     */
    override fun onPageRatio(ratio: Float) {
        val currentNavBar = navBar
        if (currentNavBar != null) {
            currentNavBar.onSwipeStart(ratio)
        } else if (ratio == 1.0f) {
            pendingNavBarReveal = true
        }
    }

    fun onDragStarted() {}

    fun onDragEnded() {}

    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {
        navBar?.onSwipeComplete(ratio, fromBackButton)
    }

    /**
     * The navigation is tracked unless the change comes from a back button replay. For URLs
     * containing "/A" but not "OC", the page data is rebuilt from the fragment: "x#/AC/B%5E1/"
     * gives "#AC#B^1#".
     */
    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        val stack = cardstack
        if (stack != null && !stack.fromBackButton) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.CardInteraction, previousUrl)
        }
        if (!url.contains("OC") && url.contains("/A")) {
            val parts = url.split("#")
            if (parts.size <= 1) {
                GlobalState.logger().log(
                        "Webview changed to an invalid URL",
                        LogLevel.ERROR,
                        mapOf(
                                "Current url" to (webView?.currentURL ?: ""),
                                "Previous url" to (webView?.previousURL ?: "")
                        )
                )
                return
            }
            initPageData = parts[1].replace("/", "#").replace("%5E", "^")
            topic = ""
            // A bitmap snapshot of the card covers the web view until it next finishes rendering.
            // It is then removed and the edit bets module is switched to the skeleton source.
            val snapshot = ComponentView(context)
            val bitmap = renderToBitmap()
            val image = BitmapImageView.fromBitmap(bitmap, context)
            image.preserve = true
            image.pool = true
            snapshot.addChild(image)
            snapshot.setWidth(image.width)
            snapshot.setHeight(image.height)
            addChild(snapshot)
            webView?.addRenderEndCallback {
                GlobalState.mainQueue.post {
                    GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
                    snapshot.removeFromParent()
                }
            }
        }
    }

    override fun onCloseTapped() {
        requestClose()
    }

    override fun onCardRestored() {
        switcher?.refreshActiveItem()
    }

    fun onCardFocusChanged(focused: Boolean) {}

    override fun onPageLoadStarted() {}

    /**
     * Only PageRenderEnd is handled. The page gets a margin of header height minus webviewY (60 -
     * 43 = 17), and the web view hidden by onCardReset is shown and positioned.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        if (type == JsMessageType.PageRenderEnd) {
            GlobalState.mainQueue.post {
                webView?.evaluateJavaScript(NativeAppCallback.SetMargin.callbackName + "(" + (racingHeader.height - webviewY) + ")")
                webView?.visible = true
                webView?.y = webviewY
            }
        }
    }

    override fun onFinishLoad() {}

    override fun getUrlForWebView(webView: WebFooterView): String {
        return extractRouteKey(webView.previousURL)
    }

    /**
     * The removal itself is the stack delegate's job. Both the header cross and onCloseTapped end
     * up here.
     */
    fun requestClose() {
        delegate?.get()?.onCardRemoved(this)
    }

    /**
     * Leaving next-races mode only stores false (see the setter), so page control is hidden here
     * directly. The title is refreshed at once from the stem currently held, while the new stem is
     * still on its way.
     */
    override fun onPageDataChanged(pageData: String) {
        fromNextRaces = false
        requiresPageControl = false
        paginationDelegate?.get()?.showSelectionsWithControl(false, false)
        initPageData = pageData
        loadRacingSwipe()
        val racingItem = racingHeader.racingItem
        val stem = selectedStem
        if (stem != null) {
            racingItem.setTitleText(findSelectedRaceTitle(stem, pageData))
        }
        racingItem.pageData = pageData
        val currentSwitcher = switcher
        if (currentSwitcher != null && !currentSwitcher.fromBackButton) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherClose)
        }
        // A full load and nav bar update happen only when a switcher exists. Navigation unlocking
        // and background removal always happen, which undoes openSwitcher.
        val openSwitcher = switcher
        if (openSwitcher != null) {
            navBar?.onPageSelected(pageData, openSwitcher.menuOpen)
            loadPage(pageData)
        }
        paginationDelegate?.get()?.setNavigationLocked(false)
        lockNavigation = false
        switcherBackground.removeFromParent()
    }

    /**
     * Shares the current page data together with the title shown in the header.
     */
    override fun onShareRequested(share: ShareCardView) {
        share.view = this
        val text = racingHeader.racingItem.cardTitle.text
        share.share(initPageData, text)
    }

    override fun onCardPaused() {
        switcher?.pause()
    }

    /**
     * The reverse of onSwitcherOpening: the nav bar takes touches again, and the switcher and its
     * background are removed.
     */
    fun onSwitcherClosed() {
        switcherOpen = false
        navBar?.userInteractionEnabled = true
        webView?.y = webviewY
        UiState.registerObserver { y = it.insetTop + webviewGap + navBarPadding }
        switcher?.removeFromParent()
        switcherBackground.removeFromParent()
        paginationDelegate?.get()?.setNavigationLocked(false)
    }

    /**
     * Adopts the shared web view. A previous URL whose part after "+CC;" starts with the
     * next-races path switches the card into that mode before anything is laid out.
     */
    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        this.webView = webView
        val previousPath = webView.previousURL.substringAfter("+CC;")
        if (previousPath.startsWith("AS/B2488/") || previousPath.startsWith("AS/B2488/N2/")) {
            fromNextRaces = true
        }
        // The observer is registered with this card as its owner, so onCardReleased can remove it.
        // Example: inset 24, gap 10 and padding 26 give y 60, and a screen height of 800 then
        // gives height 740.
        UiState.registerObserver(this) {
            slideState.maxOffset = navBarPadding.toInt()
            y = if (switcherOpen) it.insetTop + webviewGap else it.insetTop + webviewGap + navBarPadding
            setHeight(it.height - y)
            webView.y = webviewY
            webView.widthInt = ceil(width).toInt()
            baseline?.baseline = it.insetTop + 10
        }
        webView.addDelegate(this)
        webView.percentWidth = ScreenMetrics.fullWidthPercent()
        webView.setBackgroundColor(ThemePresets.PresetWhite.argb)
        // The padding is reset from the race type before maxOffset is derived from it; next-races
        // mode overrides it with a fixed 10.
        navBarHeight = RaceType.fromPageData(initPageData).padding
        if (fromNextRaces) {
            slideState.maxOffset = 10
        } else {
            slideState.maxOffset = navBarPadding.toInt()
        }
        webView.removeFromParent()
        // Index 0 places the web view below the header, the overlay and any snapshot.
        insertChild(webView, 0)
        scrollToPosition?.invoke()
        this.webView?.scrollIndicatorInsets = 80.0f
        addSwitcherOverlay()
        this.webView?.evaluateJavaScript(NativeAppCallback.SetMargin.callbackName + "(" + (racingHeader.height - webviewY) + ")")
    }

    fun onSwitcherReady() {}

    /**
     * When the card is created it requests the race list and wires the header's close and switcher
     * taps. It then detects next-races mode (the previous path is empty while no web view is
     * attached), adds the header and starts the three page subscriptions.
     */
    override fun onCardCreated() {
        markLayoutPending()
        clipsToBounds = false
        requestRaceList()
        val header = racingHeader
        val cross = header.cross
        cross.crossBgColour = ThemePresets.PresetBlack20
        cross.includeInLayout = false
        cross.tapHandler = { requestClose() }
        header.racingItem.tapHandler = { openSwitcher() }
        val previousPath = webView?.previousURL?.substringAfter("+CC;") ?: ""
        if (previousPath.startsWith("AS/B2488/") || previousPath.startsWith("AS/B2488/N2/")) {
            fromNextRaces = true
        }
        syncRacingBarWidth()
        loadRacingSwipe()
        requestSwitcherTopic()
        getCardSwipeTopics()
    }

    /**
     * The ratio goes to the switcher and the nav bar. The offset is the padding scaled by the
     * ratio, and the web view follows webviewY.
     */
    override fun onScrollRatio(ratio: Float) {
        switcher?.onScrollRatio(ratio)
        navBar?.onSwipeRatio(ratio)
        navBarOffset = (navBarPadding * ratio).roundToInt()
        webView?.y = webviewY
        if (navBarOffset == 0) {
            webView?.y = webviewY
        }
    }

    fun notifyInteraction() {
        delegate?.get()?.onStackChanged()
    }

    /**
     * History is recorded only when a switcher exists and the call is not a back button replay.
     * Each entry keeps the page being left and the swipe side.
     */
    override fun racingNavBarItemSelected(pageData: String, left: Boolean, previousPageData: String) {
        val currentSwitcher = switcher
        if (currentSwitcher != null && !currentSwitcher.fromBackButton) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.RacingNavBar)
            cardHistory.add(BackNavOrder(previousPageData, left))
        }
        switcher?.showPage(pageData)
        loadPage(pageData)
        delegate?.get()?.onSwipeSide(left)
    }

    /**
     * Disposes the switcher, detaches the nav bar's stems, removes the header and this card's
     * UiState observers, and sets closing so later setupNavBar calls remove the bar.
     */
    override fun onCardReleased() {
        switcher?.dispose()
        (navBar as? StemObserver)?.recursiveDetachStem()
        racingHeader.removeFromParent()
        UiState.unregisterObserver(this)
        screenshot?.let { UiState.unregisterObserver(it) }
        closing = true
    }

    fun onTransitionFinished() {}

    override fun onCardReset() {
        lockNavigation = false
        navBarHeight = RaceType.fromPageData(initPageData).padding
        addSwitcherOverlay()
        // A topic with exactly three "_" parts is rebuilt with the user's language and zone
        // ("T_1_2" gives "T_<language>_<zone>"). setupNavBar then runs on that subscription, and
        // the rest of the reset is skipped.
        if (topic.contains("_")) {
            val parts = topic.split("_")
            if (parts.size == 3) {
                val first = parts[0]
                val languageId = GlobalState.user.languageId
                val zoneId = GlobalState.user.zoneId
                topic = first + "_" + languageId + "_" + zoneId
                GlobalState.messageHandler.subscribe(topic) { setupNavBar() }
                return
            }
        }
        val currentSwitcher = switcher
        val currentWebView = webView
        // With a web view, setup waits for its next render. pendingNavBarReveal is set below,
        // before that callback runs, so setupNavBar replays the full reveal.
        if (currentWebView != null) {
            currentWebView.addRenderEndCallback {
                setupNavBar()
                val subscribedPageData = currentSwitcher?.subscribedPageData
                if (subscribedPageData != null) {
                    switcher?.showPage(subscribedPageData)
                }
            }
        } else {
            setupNavBar()
            val subscribedPageData = currentSwitcher?.subscribedPageData
            if (subscribedPageData != null) {
                switcher?.showPage(subscribedPageData)
            }
        }
        pendingNavBarReveal = true
        // Stays hidden until onData receives PageRenderEnd.
        webView?.visible = false
    }

    override fun onSwitcherOpened() {
        val currentSwitcher = switcher
        if (currentSwitcher != null && !currentSwitcher.fromBackButton) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherOpen)
        }
    }

    /**
     * An open menu consumes the request: it is closed and the call reports locked. A second call
     * then reports unlocked.
     */
    override fun isNavigationLocked(): Boolean {
        val currentSwitcher = switcher
        if (currentSwitcher != null && currentSwitcher.menuOpen) {
            switcher?.closeMenu()
            return true
        }
        return false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Only the first two corners are rounded, by 7; the last two stay square.
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetWhite, floatArrayOf(7.0f, 7.0f, 0.0f, 0.0f))
    }

    /**
     * The switcher and nav bar show the switcher hash, while the web view loads the location hash,
     * which can differ.
     */
    override fun navigateTo(switcherHash: String, locationHash: String) {
        switcher?.showPage(switcherHash)
        val menuOpen = switcher?.menuOpen ?: false
        navBar?.onPageSelected(switcherHash, menuOpen)
        loadPage(locationHash)
        delegate?.get()?.onStackChanged()
    }

    /**
     * With webView null, loadPage and addSwitcherOverlay do nothing until scrollWebViewTo attaches
     * a view again.
     */
    override fun detachWebView(webView: BridgedWebView) {
        webView.removeDelegate(this)
        navBar?.removeFromParent()
        this.webView = null
    }

    /**
     * The insertion is posted to the main queue and goes one position before the card's current
     * index. Nothing happens without a bar or when the parent is not a ViewGroup.
     */
    fun reinsertNavBar() {
        val currentNavBar = navBar
        if (currentNavBar != null) {
            GlobalState.mainQueue.post {
                val group = superview as? ViewGroup
                if (group != null) {
                    val index = group.indexOfChild(this)
                    superview?.insertChild(currentNavBar, index - 1)
                }
            }
        }
    }

    /**
     * The same bitmap snapshot as onWebViewUrlChanged, but excluded from layout and handed to the
     * caller instead of added here.
     */
    override fun createBackground(context: Context): ComponentView {
        val snapshot = ComponentView(context)
        val bitmap = renderToBitmap()
        val image = BitmapImageView.fromBitmap(bitmap, context)
        image.preserve = true
        image.pool = true
        snapshot.addChild(image)
        snapshot.setWidth(image.width)
        snapshot.setHeight(image.height)
        snapshot.includeInLayout = false
        return snapshot
    }

    /**
     * Disables nav bar touches while the menu is open.
     */
    fun onSwitcherOpening() {
        switcherOpen = true
        navBar?.userInteractionEnabled = false
        webView?.y = webviewY
        UiState.registerObserver { y = it.insetTop + webviewGap + navBarPadding }
    }

    /**
     * fromBackButton suppresses tracking and history during the replay. It is reset once the
     * call finishes, whether or not there was history.
     */
    fun navigateBack() {
        switcher?.fromBackButton = true
        val lastOrder = cardHistory.lastOrNull()
        if (lastOrder != null) {
            navBar?.onReset()
            // The replay goes through the normal nav bar path with the negation of the stored flag
            // as the direction. Because fromBackButton is set, it pushes no new history entry.
            // Without a switcher nothing is recorded either.
            racingNavBarItemSelected(lastOrder.prevPageData, !lastOrder.hasLeftSpace)
            RacingNavBarView.lastPageData = lastOrder.prevPageData
            // The entry is removed only after the replay and after the static last page has been
            // updated.
            cardHistory.removeAt(cardHistory.lastIndex)
        }
        switcher?.fromBackButton = false
    }
}
