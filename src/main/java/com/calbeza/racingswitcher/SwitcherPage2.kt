/*
 * Shows a racing switcher that slides up as a menu listing races from a topic stem, lets the user
 * pick one, then slides back down. setRaceData stores the stem and page data; createComponent
 * builds the scroll view and container and, if a stem is pending, works out a scroll position and
 * attaches a fresh RacingTabPage whose one-shot post-layout opens the menu. openMenu and
 * animateClosed each register a UiState observer that runs a group of tweens for position, scroll
 * offset and opacity, finishing any running group first. The selected race's page data lives in
 * the companion, so every instance sees the same value.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.verticalStack

import com.calbeza.gen6.ui.y

import android.content.Context
import android.os.Bundle
import com.calbeza.cardstack.RaceType
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.LayoutNode
import logging.LogLevel
import switcher.SwitcherPageBase
import switcher.SwitcherPageListener
import app.theme.ThemePresets
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as the RacingTabPage delegate, so selections made inside racePage come back through
 * onItemSelected and the stem and history fields below.
 */
class SwitcherPage2(context: Context, val improvedRacingEnabled: Boolean): SwitcherPageBase(context), RacingTabPageDelegate {

    private var racingStem: TopicStem? = null
    override var delegate: SwitcherPageListener? = null
    override var menuOpen = false
    private var activeAnimation: AnimationGroup? = null
    private var contentHeight: Float = 0f
    private var racePage: RacingTabPage = RacingTabPage(context, improvedRacingEnabled)
    private val scrollView: ValidatedScrollView = ValidatedScrollView(context)
    private val container: LayoutView = LayoutView(context)
    private var animationSpeed = 0.35f
    private var easingFunction: (Float) -> Float = Easing.easeInOutFunction
    private val bottomInset = 57f
    private var pendingStem: TopicStem? = null
    /**
     * The getter always returns 382, so assigning height has no effect on what is read.
     */
    override var height = 382f
        get() = 382f
    override var subscribedPageData = ""
    override var hasNavBar = true
    private var headers: ScrollLayoutView? = null
    private var topic: String = ""
    override var fromBackButton = false
    private var forwardHistory: ArrayList<String> = arrayListOf()
    private var backHistory: ArrayList<String> = arrayListOf()
    private var nextOffPage: ComponentView? = null
    override var cardHeaderHeight = 100f

    companion object {
        // Page data of the race currently shown, shared between switcher instances
        var currentPageData = ""
    }

    override fun close() {
        scrollView.contentOffset.y = scrollView.contentOffset.y
        // Re-selecting the stored item sends it through onItemSelected, which may start its own
        // close before the close below.
        RacingCardView.selectedItem?.let { item ->
            item.select()
            onItemSelected(item)
        }
        animateClosed()
    }

    override fun selectPageData(pageData: String) {
        currentPageData = pageData
        delegate?.onPageDataChanged(pageData)
        animateClosed()
    }

    override fun onBackPressed() {

        // Back presses do nothing while the menu is closed.
        if(menuOpen) {

            if (backHistory.isNotEmpty()) {
                val previous = backHistory.last()
                // fromBackButton stays true while the delegate is notified and the menu closes,
                // then it is reset once the last back entry has been removed.
                fromBackButton = true
                delegate?.onPageDataChanged(previous)

                close()
                updateSubscribedPageData(previous)

                backHistory.removeAt(backHistory.lastIndex)
                fromBackButton = false

            } else {
                close()
            }

        }
    }

    override fun restoreLastSelection() {

        // An empty forward history makes this a no-op; otherwise the newest entry sets the scroll
        // position, the page is rebuilt, and the entry is popped.
        if (forwardHistory.isEmpty()) return

        fromBackButton = true

        val lastForward = forwardHistory.last()

        pendingStem?.let {
            selectRaceInStem(it, lastForward)
            applyStemAndLayout(it)
        }

        forwardHistory.removeAt(forwardHistory.lastIndex)
        fromBackButton = false

    }

    override fun onScrollRatioChanged(ratio: Float) {}
    override fun addNextOffView(nextOff: ComponentView) {
        // Index 2 places the view after the headers at 0 and the scroll view; the post-layout
        // block centres exactly those two slots.
        insertChild(nextOff, 2)
        nextOffPage = nextOff
        schedulePostLayout()
    }

    private fun schedulePostLayout() {
        postLayout = {

            children.getOrNull(0)?.let {
                ComponentView.alignment.centerHorizontally(this, it)
            }

            children.getOrNull(2)?.let {
                ComponentView.alignment.centerHorizontally(this, it)
            }
        }
    }

    /**
     * Walks page, item and child levels for the child whose page data equals currentPageData and
     * returns its neighbours within the same item; with children [A, B, C] and current A the
     * result is (null, A, B). A missing stem or no match gives three nulls.
     */
    override fun getAdjacentPages(): SwipeTopics {
        val stem = racingStem ?: return SwipeTopics(null, null, null)

        for (page in stem.getChildren()) {
            for (item in page.getChildren()) {
                for (i in item.getChildren().indices) {
                    if (item.getChildren()[i].stemData.get(ComponentRegistry.pageDataKey) == currentPageData) {
                        return SwipeTopics(
                            item.getChildren().getOrNull(i - 1)?.stemData?.get(ComponentRegistry.pageDataKey),
                            item.getChildren()[i].stemData.get(ComponentRegistry.pageDataKey),
                            item.getChildren().getOrNull(i + 1)?.stemData?.get(ComponentRegistry.pageDataKey)
                        )
                    }
                }
            }
        }

        return SwipeTopics(null, null, null)
    }

    override fun setRaceData(stem: TopicStem, pd: String, raceType: RaceType) {

        // The stem is kept twice: racingStem for lookups and pendingStem for building the page
        // later in createComponent or restoreLastSelection.
        topic = stem.stemData.get(ComponentRegistry.topicKey) ?: ""
        racingStem = stem
        pendingStem = stem

        currentPageData = pd
        // Only the part up to the first #F<n># segment becomes the card's base page data, e.g.
        // "X#F12#Y" gives "X#F12#"; a value without a trailing # gets one appended.
        val p = splitPageData(pd).first

        if (p.endsWith("#")) {
            SwitcherCard.basePageData = p
        } else {
            SwitcherCard.updatePageData("$p#")
        }
    }

    override fun createComponent() {

        container.layout = verticalStack()
        layout = verticalStack()

        percentWidth = ScreenMetrics.defaultPercentWidth()

        backgroundColor = ThemePresets.PresetBlueGreyDeep0

        initialiseBase()

        container.percentWidth = ScreenMetrics.defaultPercentWidth()
        scrollView.percentWidth = ScreenMetrics.defaultPercentWidth()

        addChild(scrollView)
        scrollView.addChild(container)

        // If setRaceData has not run yet, pendingStem is null and no race page is built here.
        pendingStem?.let {
            selectRaceInStem(it, currentPageData)
            applyStemAndLayout(it)
        }
    }

    /**
     * Resets contentHeight, then adds the selected card's y once per competition visited, stopping
     * at the competition that holds selectedRace; with y = 40 and the race in the third
     * competition the result is 120. With no match, every competition is counted.
     */
    private fun selectRaceInStem(stem: TopicStem, selectedRace: String) {

        contentHeight = 0f

        for (page in stem.getChildren()) {
            for (competition in page.getChildren()) {
                contentHeight += RacingCardView.selectedItem?.y ?: 0f

                for (child in competition.getChildren()) {
                    if (selectedRace == child.stemData.get(ComponentRegistry.pageDataKey)) return
                }
            }
        }
    }

    private fun applyStemAndLayout(stem: TopicStem) {
        delegate?.onReload()
        if (container.children.contains(racePage)) {
            racePage.removeFromParent()
        }
        applyStem(stem)
        // With the fixed height of 382 and the default header of 100, the scroll view gets 282.
        scrollView.height = height - cardHeaderHeight

        // Opening waits for the container's first layout so its height is known; clearing
        // postLayout makes it run once.
        container.postLayout = {
            openMenu()
            container.postLayout = null
        }
    }

    private fun applyStem(stem: TopicStem) {

        racePage = RacingTabPage(context, improvedRacingEnabled)
        racePage.delegate = this
        racePage.percentWidth = ScreenMetrics.defaultPercentWidth()
        racePage.stem = stem
        container.addChild(racePage)
    }

    private fun openMenu() {

        menuOpen = true

        // The page starts 57 above the bottom of the screen and slides to where its bottom meets
        // the bottom of its grandparent, or of the screen if there is none.
        UiState.registerObserver { size ->

            val startY = size.height - bottomInset

            val parentView = superview?.superview as? LayoutNode
            val availableHeight = parentView?.height ?: size.height
            val targetY = availableHeight - (superview?.y ?: 0f) - height

            container.alpha = 1f

            // The start offset goes 20 above the header line, and the end offset is clamped to [0,
            // maxOffset]; with contentHeight 300, container 800 and scroll view 282, both offsets
            // are 180, while contentHeight 50 gives a start of -70 and an end of 0.
            val maxOffset = container.height - scrollView.height
            val startOffset = contentHeight - (cardHeaderHeight + 20f)
            val endOffset = max(0f, min(startOffset, maxOffset))

            scrollView.scrollEnabled = true
            // Touches stay blocked until the race page finishes fading in, which is when the
            // completion handler re-enables them.
            userInteractionEnabled = false
            scrollView.markSizeDirty()
            scrollView.contentOffset.y = startOffset

            activeAnimation?.finish()

            activeAnimation = AnimationGroup(easingFunction, animationSpeed, list = arrayOf(

                //slide up
                createTween({ y = it }, { startY }, { targetY }, 0.25f),

                //adjust scroll offset
                createTween({ scrollView.contentOffset.y = it }, { startOffset }, { endOffset }),

                //change opacity
                createTween({ racePage.alpha = it }, { 0f }, { 1f }).also {
                    it.onComplete {
                        userInteractionEnabled = true
                        activeAnimation = null
                        scrollView.markSizeDirty()
                    }
                }
            ))
        }

        // These run at once, not inside the observer, so the delegate and the analytics event fire
        // before the animation starts.
        delegate?.onMenuOpened()
        reportSwitcherOpened()

        GlobalState.listener?.hide()
    }

    override fun cleanup() {

        // Finishing the animation first lets close start its own animation group from a settled
        // state.
        activeAnimation?.finish()
        close()

        GlobalState.messageHandler.unsubscribe(topic)

        UiState.unregisterObserver(this)
    }

    override fun animateClosed() {

        // The start offset is read now, when the close is requested, while the tweens themselves
        // are built later in the observer.
        val startOffset = scrollView.contentOffset.y

        val endOffset = contentHeight - cardHeaderHeight

        GlobalState.listener?.show()

        activeAnimation?.finish()

        userInteractionEnabled = false
        // Scrolling and touches stay off until the race page fade-out completes, which also
        // restores the scroll view height and clears menuOpen.
        scrollView.scrollEnabled = false

        UiState.registerObserver { size ->

            val resize = size.height - bottomInset

            activeAnimation = AnimationGroup(easingFunction, animationSpeed, list = arrayOf(

                //slide down
                createTween({ y = it }, { y }, { resize }, 0.25f).also {
                    it.onComplete {
                        this@SwitcherPage2.bringToFront()
                    }
                },

                //adjust scroll offset
                createTween({ scrollView.contentOffset.y = it }, { startOffset }, { endOffset }),

                //change opacity
                createTween({ container.alpha = it }, { 1f }, { 0f }),

                createTween({ racePage.alpha = it }, { 1f }, { 0f }).also {
                    it.onComplete {
                        userInteractionEnabled = true
                        scrollView.height = height - cardHeaderHeight
                        activeAnimation = null
                        menuOpen = false
                    }
                }
            ))
        }
    }

    override fun updateSubscribedPageData(pd: String) {

        subscribedPageData = pd
        currentPageData = pd

        // Card page data always ends in "P12#": "X#F3#" becomes "X#F3#P12#", while a value already
        // ending "#P12#" passes unchanged.
        if (!pd.endsWith("#P12#")) {
            SwitcherCard.updatePageData("${currentPageData}P12#")
        } else {
            SwitcherCard.updatePageData(currentPageData)
        }

        // A menu left open with an empty race page subscribes to the stem's topic so the content
        // can arrive later.
        if (menuOpen && racePage.stem == null) {

            val topicToLoad = racingStem?.stemData?.get(ComponentRegistry.topicKey)

            if (topicToLoad != null) {
                loadTopic(topicToLoad)
            }
        }
    }

    private fun loadTopic(topic: String) {
        // Each message is treated as a key into the store; keys with no stem are ignored.
        GlobalState.messageHandler.subscribe(topic) {
            openPage(it)
        }
    }

    private fun openPage(it: String) {

        GlobalState.store.findStem(it)?.let { stem ->
            loadStem(stem)
        }
    }

    override fun addHeaders(headers: ScrollLayoutView) {

        // Headers are inserted only once, at index 0; later calls are ignored.
        if(this.headers == null) {
            insertChild(headers, 0)
            this.headers = headers
        }
    }

    override fun onItemSelected(item: SwitcherPage) {

        // contentHeight is recomputed before animateClosed so the close scrolls to the newly
        // selected race.
        if (item.pageData != currentPageData) {
            forwardHistory.add(item.pageData)

            RacingCardView.selectedItem = item

            racingStem?.let { stem ->

                selectRaceInStem(stem, item.pageData)

                item.stem?.let { matchStem ->

                    RacingCardView.selectedItem?.select()

                    currentPageData = item.pageData
                    animateClosed()

                    // The delegate receives the page data held in the item's stem, not
                    // item.pageData.
                    val topic = matchStem.stemData.get(ComponentRegistry.pageDataKey)

                    topic?.let {
                        delegate?.onPageDataChanged(it)
                        reportSwitcherSwitched()
                    }
                }
            }

        } else if (menuOpen) {
            forwardHistory.add(item.pageData)
            //switching to the same page so content height hasn't changed
            delegate?.onPageDataChanged(currentPageData)
            //close the menu and reset the scroll offset
            animateClosed()
        }
    }

    override fun replaceStem(stem: TopicStem) {

        // The next-off view is dropped before the new stem loads, and the scroll resets to the
        // top.
        nextOffPage?.removeFromParent()

        loadStem(stem)
        scrollView.contentOffset.y = 0f
    }

    // Splits the page data after the first #F<n># segment
    private fun splitPageData(input: String): Pair<String, String> {

        // Matches "#F", digits and "#"; "A#F7#B#" splits into "A#F7#" and "B#". Input with no
        // match is logged and returned whole with an empty remainder.
        val regex = Regex("#F\\d+#")
        val match = regex.find(input)

        return if (match != null) {

            val firstEnd = match.range.last + 1
            val first = input.substring(0, firstEnd)

            val rest = if (firstEnd < input.length) input.substring(firstEnd) else ""

            Pair(first, rest)

        } else {
            GlobalState.logger.log("Page data for racing does not contain #F# value", LogLevel.INFO, mapOf("pageData" to input))
            Pair(input, "")
        }
    }

    private fun loadStem(stem: TopicStem) {

        // The stem is attached to the current page at once; the posted block then swaps in a new
        // RacingTabPage built from it on the main queue.
        racePage.attachStem(stem)
        GlobalState.mainQueue.post {
            if (container.children.contains(racePage)) {
                racePage.removeFromParent()
            }
            applyStem(stem)
        }
    }

    private fun reportSwitcherOpened() {

        // For page data holding "#AC#B" or "#AA#B", the id is the first #-separated segment
        // starting with B, with every B removed, so "X#AC#B123#" gives "123"; any other page data
        // reports "0".
        val matchIdValue = when {
            currentPageData.contains("#AC#B") || currentPageData.contains("#AA#B") ->
                currentPageData
                    .split("#")
                    .firstOrNull { it.startsWith("B") }
                    ?.replace("B", "") ?: return
            else -> "0"
        }

        val switcherParams = Bundle().apply {
            putString("classification_id", matchIdValue)
            putString("card_type", "fixture")
        }

        AppEventLogger.instance.logEvent("switcher_opened", switcherParams)
    }

    private fun reportSwitcherSwitched() {

        // Uses the same id rule as reportSwitcherOpened and differs only in the event name.
        val matchIdValue = when {
            currentPageData.contains("#AC#B") || currentPageData.contains("#AA#B") ->
                currentPageData
                    .split("#")
                    .firstOrNull { it.startsWith("B") }
                    ?.replace("B", "") ?: return
            else -> "0"
        }

        val switcherParams = Bundle().apply {
            putString("classification_id", matchIdValue)
            putString("card_type", "fixture")
        }

        AppEventLogger.instance.logEvent("switcher_switched", switcherParams)
    }
}
