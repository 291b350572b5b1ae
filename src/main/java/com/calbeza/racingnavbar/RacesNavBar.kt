/*
 * Drives a horizontally scrolling strip of race entries under a heading, with an underline
 * indicator that tracks the highlighted entry. RacesNavBar builds its views on first attach and
 * lets a StemRenderer create one OfferRace per item, each wired back to this page as its delegate.
 * Taps, page-data selection and swipe ratios all change currentItem, pendingItem, previousItem and
 * queuedItems, whose items select() and reset() switch between inactive and active. The indicator
 * either jumps directly when no animation runs, or is tweened by a forward or backward
 * AnimationGroup whose completion makes previousItem current.
 */
package com.calbeza.racingnavbar

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.x
import com.calbeza.racingnavbarcommon.BaseNavBarPage
import com.calbeza.racingnavbarcommon.CardStackSwipeHost
import com.calbeza.racingnavbarcommon.NavBarItem
import com.calbeza.racingnavbarcommon.NavBarItemListener
import com.calbeza.racingnavbarcommon.PageSelectListener
import app.theme.ThemePresets

/**
 * Acts as page, listener for its OfferRace children and card-stack swipe host. The stem must be
 * set before first attach, because onFirstAttach copies it into the heading and renderer and the
 * stem setter does not pass later changes on to them.
 */
class RacesNavBar(
    context: Context) : BaseNavBarPage(context), NavBarItemListener, CardStackSwipeHost {
    companion object {
        /**
         * The three styles are built on first access and then shared by every instance: heading
         * 12, race time 10 and race name 13, all white and left aligned.
         */
        fun headingFormat(): TextStyle = headingFormatHolder.value
        fun nameFormat(): TextStyle = nameFormatHolder.value
        fun timeFormat(): TextStyle = timeFormatHolder.value

        private fun createSmallFormat() = TextStyle(
            FontCache.getSized(10f),
            ThemePresets.PresetWhite,
            Gravity.left)

        private fun createMediumFormat() = TextStyle(
            FontCache.getSized(12f),
            ThemePresets.PresetWhite,
            Gravity.left)

        private fun createLargeFormat() = TextStyle(
            FontCache.getSized(13f),
            ThemePresets.PresetWhite,
            Gravity.left)

        private val headingFormatHolder = lazy(::createMediumFormat)
        private val timeFormatHolder = lazy(::createSmallFormat)
        private val nameFormatHolder = lazy(::createLargeFormat)
    }

    /**
     * Child views are created on first use with this page's context.
     */
    private val heading: Lazy<StemTextView> = lazy { StemTextView(context) }
    private val headingView: StemTextView get() = heading.value
    private val scroller: Lazy<ScrollLayoutView> = lazy { ScrollLayoutView(context) }
    private val scrollerView: ScrollLayoutView get() = scroller.value
    private val scrollableContent: Lazy<LayoutView> = lazy { LayoutView(context) }
    private val scrollableContentView: LayoutView get() = scrollableContent.value
    /**
     * Target of the next swipe. Only onPageDataSelected sets it, and onSwipeRatio does nothing
     * while it is null or not an OfferRace.
     */
    private var previousItem: NavBarItem? = null
    private var currentItem: NavBarItem? = null
    /**
     * Item deselected on the way to the current one. Most transitions call select() on it again
     * before replacing or clearing it.
     */
    private var pendingItem: NavBarItem? = null
    /**
     * Stack of earlier current items: onItemAdded pushes and onPageShown pops the most recent one.
     */
    private val queuedItems = ArrayList<NavBarItem>()
    private val racesRenderer: Lazy<StemRenderer<OfferRace>> = lazy { StemRenderer(context) }
    private val racesRendererView: StemRenderer<OfferRace> get() = racesRenderer.value
    /**
     * Underline under the current race name. It stays outside layout and is hidden until an item
     * position is first applied.
     */
    private val indicator = NavBarIndicator(context)
    private var forwardAnimation: AnimationGroup? = null
    private var backwardAnimation: AnimationGroup? = null
    /**
     * The indicator sits this far right of an item's x. For example, an item at x 120 with a
     * 60-wide name gives indicator x 130 and width 60.
     */
    private val indicatorOffset = 10f
    /**
     * Passed as the timing argument of both AnimationGroups.
     */
    private val animationSpeed = 0.2f
    /**
     * A ratio above 0.5 starts the forward animation and one below -0.5 starts the backward one.
     * Values in between, such as 0.3, start nothing.
     */
    private val swipeThreshold = 0.5f
    override var delegate: PageSelectListener? = null
    override var stem: TopicStem? = null
        set(value) {
            // Moves the delegate registration from the old stem to the new one before storing it,
            // so updates arrive only from the current stem.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }
    override var cardStackIsSwiping: Boolean = false
        set(value) {
            // Repeated writes are ignored. Switching on stops both animations so they don't
            // compete with the card-stack gesture.
            if (value == field) return
            field = value
            if (value) {
                backwardAnimation?.stop()
                forwardAnimation?.stop()
            }
        }

    /**
     * Builds the fixed 83-high layout: an 18-high heading, then a scroller whose content holds the
     * free-floating indicator at y 47 and the 56-high race renderer.
     */
    override fun onFirstAttach() {
        clipsToBounds = false
        layout = verticalStack(topMargin = 5f)
        percentWidth = ScreenMetrics.fullWidthPercent
        height = 83f
        headingView.stem = stem
        headingView.textFormat = headingFormat()
        headingView.paddingLeft = 10f
        headingView.percentWidth = ScreenMetrics.fullWidthPercent
        headingView.height = 18f
        addChild(headingView)
        scrollableContentView.layout = horizontalFill(setsWidth = true)
        scrollerView.percentWidth = ScreenMetrics.fullWidthPercent
        scrollerView.isHorizontalScrollBarEnabled = false
        scrollerView.clipsToBounds = false
        addChild(scrollerView)
        scrollerView.addChild(scrollableContentView)
        indicator.includeInLayout = false
        indicator.visible = false
        indicator.y = 47f
        scrollableContentView.clipsToBounds = false
        scrollableContentView.addChild(indicator)
        racesRendererView.layout = horizontalFill(topMargin = 8f, verticalMargin = 10f, setsWidth = true)
        racesRendererView.clipsToBounds = false
        racesRendererView.height = 56f
        racesRendererView.stem = stem
        racesRendererView.childType = OfferRace::class
        // Every OfferRace the renderer creates reports taps and position changes back to this
        // page.
        racesRendererView.decorate = { it.delegate = this }
        scrollableContentView.addChild(racesRendererView)
    }

    /**
     * Called from an OfferRace tap before the tapped item is marked active. It informs the
     * listener, pushes the old current item onto queuedItems and deselects it, then makes the
     * tapped item current.
     */
    override fun onItemAdded(item: NavBarItem) {
        val delegate = delegate;

        // The flag is true when the tapped item lies left of the current one. For example, current
        // at x 200 and tapped at x 80 gives true; with no current item the comparison is against
        // 0.
        delegate?.onItemSelected(item, ((currentItem?.x ?: 0f) > item.x))

        pendingItem?.select()
        pendingItem = null
        currentItem?.let { queuedItems.add(it) }
        currentItem?.select()

        currentItem = item
        pendingItem?.select()

        // The indicator jumps only when no tween is running; otherwise the running animation keeps
        // control of its position and width.
        if (backwardAnimation == null && forwardAnimation == null) {
            val offerRace = item as? RacesNavBar.OfferRace
            if (offerRace != null) {
                indicator.x = offerRace.x+indicatorOffset
                indicator.width = offerRace.raceName.getTextStyle().width.toFloat()
                indicator.visible = true
            }
        }
    }

    /**
     * Restores the most recently queued item as current and marks it active. It does nothing when
     * the queue is empty.
     */
    override fun onPageShown() {
        if(queuedItems.isEmpty()) return

        currentItem?.select()

        currentItem = queuedItems.last()
        queuedItems.removeAt(queuedItems.lastIndex)

        // Queued items must be OfferRace; the unchecked cast throws ClassCastException otherwise.
        val offerRace = currentItem as OfferRace
        offerRace.active = true
        offerRace.active = true
        pendingItem?.select()
        // Reuses onItemRemoved to scroll the restored item into view and move the indicator to it.
        onItemRemoved(offerRace)
    }

    /**
     * Once the swipe passes the threshold in either direction, animates the indicator and scroll
     * offset toward previousItem. It is skipped while the card stack itself is swiping or while
     * previousItem is already active.
     */
    override fun onSwipeRatio(ratio: Float) {
        val next = previousItem as? OfferRace ?: return
        val curr = currentItem as? OfferRace ?: return
        if (next.active || cardStackIsSwiping) return
        var contentOffset = 0f
        // The target scroll offset is the content end when the target's right edge passes the view
        // width. It is the target's x when the target lies left of the current scroll offset, and
        // 0 otherwise.
        if (next.x + next.width > width) {
            contentOffset = scrollableContentView.width - width
        } else if (next.x < scrollerView.contentOffset.x) {
            contentOffset = next.x
        }
        // Only one animation per direction runs at a time, and starting one stops the opposite
        // direction.
        if (ratio > swipeThreshold && forwardAnimation == null) {
            backwardAnimation?.stop()
            val startX = next.x+indicatorOffset
            val targetWidth = next.raceName.getTextStyle().width.toFloat()

            forwardAnimation = AnimationGroup(Easing.easeInFunction, animationSpeed, list = arrayOf(
                createTween({ indicator.width = it }, { indicator.width }, { targetWidth }),
                createTween({ scrollerView.contentOffset.x = it }, { scrollerView.contentOffset.x }, { contentOffset }),
                createTween({ indicator.x = it }, { indicator.x }, { startX }).also {
                    // On completion the old current item becomes pending and inactive,
                    // previousItem becomes current and active, and the field is cleared so a later
                    // swipe can start again.
                    it.onComplete {
                        pendingItem = curr
                        curr.select()

                        currentItem = next
                        next.reset()

                        forwardAnimation = null
                    }
                }
            ))
        } else if (ratio < -swipeThreshold && backwardAnimation == null) {
            forwardAnimation?.stop()
            val startX = next.x+indicatorOffset
            val targetWidth = next.raceName.getTextStyle().width.toFloat()
            backwardAnimation = AnimationGroup(Easing.easeInFunction, animationSpeed, list = arrayOf(
                createTween({ indicator.width = it }, { indicator.width }, { targetWidth }),
                createTween({ scrollerView.contentOffset.x = it }, { scrollerView.contentOffset.x }, { contentOffset }),
                createTween({ indicator.x = it }, { indicator.x }, { startX }).also {
                    it.onComplete {
                        pendingItem = curr
                        curr.select()

                        currentItem = next
                        next.reset()

                        backwardAnimation = null
                    }
                }
            ))
        }
    }

    /**
     * The scroller takes this page's height before the children are laid out.
     */
    override fun onChildrenUpdate() {
        scrollerView.height = height
        super.onChildrenUpdate()
    }

    /**
     * Called after a tap, when an active item moves, from onPageShown and from onPageDataSelected,
     * to make item current and bring it into view.
     */
    override fun onItemRemoved(item: NavBarItem) {
        // Scroll the strip so that the item is in view.
        GlobalState.validator.postCallback {
            // The scroll is deferred through the validator callback. For example, with view width
            // 360 and offset 0, an item at x 340 with width 70 ends at 410, so the offset becomes
            // 50.
            if (item.x + item.width > scrollerView.contentOffset.x + width) {
                scrollerView.contentOffset.x = item.x + item.width - width
            } else if (item.x < scrollerView.contentOffset.x) {
                scrollerView.contentOffset.x = item.x
            }
        }

        // Any pending item is dropped without being selected again.
        pendingItem = null
        currentItem = item

        if (backwardAnimation == null && forwardAnimation == null) {
            val offerRace = item as? OfferRace
            if (offerRace != null) {
                indicator.x = offerRace.x+indicatorOffset
                indicator.width = offerRace.raceName.getTextStyle().width.toFloat()
                indicator.visible = true
            }
        }
    }

    /**
     * Matches children by pageData. From the switcher, the match becomes current at once.
     * Otherwise, if the current item is active, it becomes pending and the match is stored as
     * previousItem for the next swipe.
     */
    override fun onPageDataSelected(pd: String, fromSwitcher: Boolean) {
        racesRendererView.children.forEach {
            if (it !is OfferRace) return@forEach
            if (it.pageData != pd) return@forEach
            if (fromSwitcher) {
                currentItem?.select()
                pendingItem?.select()
                onItemRemoved(it)
                it.active = true
            } else {
                if (currentItem?.active != true) return@forEach
                pendingItem?.select()
                pendingItem = currentItem
                // reset() sets active to true, so the item stays marked active while pending.
                currentItem?.reset()
                previousItem = it
            }
        }
    }

    /**
     * One race entry: a time line above a name line, filled from the stem's data and flagged
     * active or inactive.
     */
    class OfferRace(context: Context) : LayoutView(context), StemObserver, NavBarItem {
        companion object {
            private fun createRaceNameView(it: Context): AutosizeTextView = AutosizeTextView(it)
            private fun createRaceTimeView(it: Context): AutosizeTextView = AutosizeTextView(it)
        }

        private val raceTimeView: Lazy<AutosizeTextView> = lazy { createRaceTimeView(context) }
        private val raceTime: AutosizeTextView get() = raceTimeView.value
        private val raceNameView: Lazy<AutosizeTextView> = lazy { createRaceNameView(context) }
        var delegate: NavBarItemListener? = null
        override var pageData: String = ""
        override var active: Boolean = false
        internal val raceName: AutosizeTextView get() = raceNameView.value
        /**
         * pageData and the initial active flag are read only at the first apply(), even if the
         * stem holds no page data at that time.
         */
        private var pendingPageSelection = true
        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }

        override fun onFirstAttach() {
            layout = verticalStack()
            height = 56f
            clipsToBounds = false
            raceTime.height = 20f
            raceTime.autosizeToTextWidth = true
            raceTime.textFormat = timeFormat()
            addChild(raceTime)
            raceName.height = 15f
            raceName.autosizeToTextWidth = true
            raceName.textFormat = nameFormat()
            addChild(raceName)
            apply()
            // A tap first notifies the delegate, then marks this item active, then posts
            // onItemRemoved so the delegate focuses on it after the tap.
            tapHandler = {
                delegate?.onItemAdded(this)
                active = true
                GlobalState.validator.postCallback {
                    delegate?.onItemRemoved(this)
                }
            }
        }

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) = apply()

        fun apply() {
            raceTime.text = stem?.stemData?.getString(ComponentRegistry.raceTime)
            raceName.text = stem?.stemData?.getString(ComponentRegistry.raceName)
            // The item is active exactly when pageData equals RacingNavBarView.lastPageData.
            if (pendingPageSelection) {
                stem?.stemData?.getString(ComponentRegistry.pageData)?.let {
                    pageData = it;
                    if (RacingNavBarView.lastPageData == pageData) {
                        active = true
                    }
                    else
                      active = false
                }
                pendingPageSelection = false
            }
        }

        fun endSwipe() {}

        override fun applySwipeLayout(ratio: Float, nextRaceWidth: Float, hGap: Float) {}

        override fun onSwipeRatio(ratio: Float) {}

        /**
         * reset() marks the item active and select() marks it inactive; the host uses these as its
         * highlight switches.
         */
        override fun reset() {
            active = true
        }

        override fun select() {
            active = false
        }

        /**
         * Width follows the name text plus 12; for example, a 60-wide name gives 72.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            width = raceName.getTextStyle().width + 12f
        }

        /**
         * An active item that moves tells the delegate, which focuses on it again and moves the
         * indicator to the new x.
         */
        override fun setX(x: Float) {
            super.setX(x)
            if(active)
                delegate?.onItemRemoved(this)
        }
    }
}
