/*
 * Shows a horizontally scrolling row of racing pages under an underlined heading, and keeps the
 * selected page in view. On first attach the view stacks the heading above a scroller, and the
 * scroller's content holds a StemRenderer that builds RacingSwitcherItem children and wires each
 * back to this view through initItem. Items report taps and page matches through SwitcherListener.
 * The view forwards selections to its MeetingDelegate, restarts the heading underline animation
 * and installs one-shot postLayout hooks on the scroll content to move the scroll offset. Each
 * item reads its page data, width and fit rule from stem data once, during its own layout pass.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import com.calbeza.gen6.ui.x

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import kotlin.math.max
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

class RacingSwitcherView2(context: Context, private val improvedRacingEnabled: Boolean) : LayoutView(context), MeetingHost, SwitcherListener {

    override var delegate: MeetingDelegate? = null

    private val heading: UnderlinedHeadingView by lazy { UnderlinedHeadingView(context, improvedRacingEnabled) }

    private val scroller by lazy { ScrollLayoutView(context) }

    private val scrollableContent by lazy { LayoutView(context) }

    /**
     * Unregisters from the old stem before registering with the new one, so this view never stays
     * a delegate of a replaced stem. Assigning the same stem again removes it and then re-adds it.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onFirstAttach() {

        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidthPercent()

        // The heading and the renderer copy the stem only here. A stem assigned after first attach
        // does not reach them.
        heading.stem = stem
        addChild(heading)
        heading.tapHandler = {
            onRefresh()
            stem?.stemData?.getString(ComponentRegistry.PAGE_DATA)?.let { delegate?.onPageDataReceived(it) }
        }

        scrollableContent.layout = horizontalFill(setsWidth = true)

        // The same 35/45 height choice is repeated for the renderer and in
        // RacingSwitcherItem.onFirstAttach, so a change must be made in all three places.
        scroller.height = if (improvedRacingEnabled) 35f else 45f
        scroller.percentWidth = ScreenMetrics.fullWidthPercent()
        scroller.setHorizontalScrollBarEnabled(false)
        addChild(scroller)
        scroller.addChild(scrollableContent)

        StemRenderer<RacingSwitcherItem>(context).apply {

            childType = RacingSwitcherItem::class
            layout = horizontalFill(setsWidth = true)
            height = if (improvedRacingEnabled) 35f else 45f
            stem = this@RacingSwitcherView2.stem
            // Each item the renderer creates passes through initItem, which gives it this view as
            // listener and the racing flag.
            decorate = { this@RacingSwitcherView2.initItem(it) }

            scrollableContent.addChild(this)
            // The hook runs after the content's next layout, when the items have positions, and it
            // clears itself.
            scrollableContent.postLayout = layoutItems(children)

            (children.firstOrNull() as? RacingSwitcherItem)?.firstItem = true
        }
    }

    override fun onStemDetached() { }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        if (improvedRacingEnabled){

            val greyRect = ScaledRect().apply {

                // When firstMeetingRaces is true the strip gets zero height. Otherwise a 2-unit
                // charcoal line is drawn across the top of the full width.
                setScaledBounds(0f, 0f, this@RacingSwitcherView2.width, if (firstMeetingRaces) 0f else 2f)
            }

            graphics.fillRect(greyRect, ThemePresets.PresetCharcoal0)
        }
    }

    override fun onRefresh() {
        heading.startUnderlineAnimation()
    }

    /**
     * Called from an item's tap handler before the item selects itself. The delegate is told
     * first, then the underline restarts.
     */
    override fun onItemAdded(item: SwitcherPage) {

        delegate?.onItemSelected(item)

        onRefresh()
    }

    /**
     * Called through the main queue by an item whose page data matches the current page. It
     * schedules a single scroll into view after the next layout.
     */
    override fun onItemRemoved(item: SwitcherPage) {

        scrollableContent.postLayout = itemSelectionLayout(item)
    }

    /**
     * Read only when drawing the top strip in improved mode.
     */
    var firstMeetingRaces = false


    private companion object {

        private fun RacingSwitcherView2.initItem(item: RacingSwitcherItem) {

            item.delegate = this

            item.improvedRacingEnabled = improvedRacingEnabled
        }

        // Scrolls so that the given item is brought into view.
        private fun RacingSwitcherView2.updateScrollOffset(item: SwitcherPage) {

            // Compares the item's right edge in content coordinates with this view's width. For
            // example, x 300 and width 70 against a view 360 wide gives 370 > 360, so the item
            // counts as off screen.
            val selectedItemIsOnScreen = (item.x + item.width) <= width

            if (selectedItemIsOnScreen) {

                when {

                    item.x == 0f -> scroller.contentOffset.x = 0f

                    // Only an item starting at or left of the current offset moves the scroll. For
                    // example, offset 120 and item x 80 give a new offset of 90. Any other item
                    // leaves the offset unchanged.
                    item.x <= scroller.contentOffset.x -> scroller.contentOffset.x = item.x + 10f
                }

            } else {

                // Scrolls to the far end of the content.
                scroller.contentOffset.x = scrollableContent.width - width
            }
        }

        /**
         * Returns the hook without running it. If a child is not a RacingSwitcherItem, the loop
         * returns early, skips the final clear and leaves the hook installed.
         */
        private fun RacingSwitcherView2.layoutItems(children: List<LayoutNode>) = postLayout@{

            var previous: ComponentView? = null

            for (node in children) {

                val item = node as? RacingSwitcherItem ?: return@postLayout

                if (item.pageData == stem?.stemData?.getString(ComponentRegistry.PAGE_DATA)) {

                    // Scrolls to the item just before the matching one so that it stays visible,
                    // or to 0 when the match is first.
                    scroller.contentOffset.x = previous?.x ?: 0f
                }

                // A selected first item shifts the content 10 units right and narrows the scroller
                // by the same amount.
                if (item.itemSelected && item.firstItem) {

                    scrollableContent.x = 10f

                    scroller.width -= 10f
                }

                previous = item
            }

            scrollableContent.postLayout = null
        }

        /**
         * One-shot hook: it clears postLayout after scrolling once.
         */
        private fun RacingSwitcherView2.itemSelectionLayout(item: SwitcherPage) = {

            updateScrollOffset(item)

            scrollableContent.postLayout = null
        }

    }

    /**
     * Text cell for one racing page. Three flags make each stem-data read in onLayoutChildren
     * happen once.
     */
    class RacingSwitcherItem(context: Context) : StemTextView(context), SwitcherPage {

        /**
         * A getter, so the unselected style always reflects the current improvedRacingEnabled.
         */
        private val raceFormat: TextStyle
            get() = if (improvedRacingEnabled) TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetTaupe0, Gravity.left)
            else TextStyle(FontCache.Default(15f), ThemePresets.PresetWhite, Gravity.left)

        var improvedRacingEnabled = false

        var delegate: SwitcherListener? = null

        var itemSelected = false

        var firstItem = false

        /**
         * Equal values are ignored, so only real changes trigger a redraw.
         */
        private var accentColour = ThemePresets.PresetWhite
            set(value) {

                if (value == field) return

                field = value

                markGraphicsInvalidated()
            }

        /**
         * Colour of the thin divider drawn at the item's left edge.
         */
        var fill = ThemePresets.PresetWhite.withAlpha(0.10f)

        private val selectionRect = ScaledRect()

        private val improvedRect = ScaledRect()

        private val bottomRect = ScaledRect()

        private var needsPageDataUpdate = true

        private var needsWidthUpdate = true

        private var needsSelectionUpdate = true

        private var fitWidthToText = false

        override var pageData: String = ""

        // Splits the page data after the first "#F<n>#" marker.
        private fun splitPageData(data: String): Pair<String, String> {
            // Keeps the first "#F<digits>#" marker in the first part. For example, "A#F12#B" gives
            // a match ending at index 5, so the result is ("A#F12#", "B"). Without a marker the
            // result is the whole string and "", and an info log is written.
            val match = Regex("""#F\d+#""").find(data)

            return if (match != null) {
                val endIndex = match.range.last
                Pair(data.take(endIndex + 1), data.drop(endIndex + 1))
            } else {
                GlobalState.logger.log("Page data for racing does not contain #F# value", LogLevel.INFO, LogFieldFactory.create("pageData", data))
                Pair(data, "")
            }
        }


        override fun onLayoutChildren() {

            if(needsPageDataUpdate){

                stem?.stemData?.getString(ComponentRegistry.PAGE_DATA)?.let {

                    pageData = splitPageData(it).first

                    // On a match the item selects itself and posts onItemRemoved, so the parent
                    // installs its scroll hook after the current layout pass.
                    if (SwitcherCard.currentPageData == pageData) {

                        select()

                        GlobalState.mainQueue.post { delegate?.onItemRemoved(this) }
                    }
                }

                needsPageDataUpdate = false
            }

            if(needsWidthUpdate){

                // Items whose parent category is "cfd" get a fixed width of 50 instead of 70.
                if(stem?.parent?.stemData?.getString(ComponentRegistry.CATEGORY) == CFD_TYPE) {

                    width = 50f
                }

                needsWidthUpdate = false
            }

            if(needsSelectionUpdate){

                // The value may be null here. Only the exact string "1" enables fitting.
                stem?.stemData
                    ?.getString(
                        ComponentRegistry.FIT_WIDTH
                    )
                    .let { data ->

                        if(data == "1") {

                            fitWidthToText = true

                            // The fitted width is applied later in onChildrenUpdate, which reads
                            // fitWidthToText.
                            requestChildUpdate()
                        }
                    }

                needsSelectionUpdate = false
            }

            super.onLayoutChildren()
        }

        override fun onFirstAttach() {

            // The size and style are set before super.onFirstAttach, so the base class attaches
            // with them.
            height = if (improvedRacingEnabled) 35f else 45f
            width = 70f
            paddingLeft = 10f

            markTransparent()

            textFormat = raceFormat

            accentColour = ThemePresets.PresetPine2

            super.onFirstAttach()

            // The delegate is notified before select(), and onRefresh runs again afterwards, so
            // the underline animation is restarted twice per tap.
            tapHandler = {

                delegate?.onItemAdded(this)
                select()

                delegate?.onRefresh()
            }
        }

        /**
         * Switches to bold white text. itemSelected then drives the rectangle updates in
         * onChildrenUpdate and the drawing in onDrawGraphics.
         */
        override fun select(){

            textFormat = if (improvedRacingEnabled) TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetWhite, Gravity.left)
            else TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.left)

            itemSelected = true
        }

        override fun reset(){

            textFormat = raceFormat

            itemSelected = false
        }

        override fun onChildrenUpdate() {

            if (itemSelected) {

                val size = getTextStyle()

                // The underline sits 6 units above the text's lower edge. For example, height 45
                // and text height 18 give y = 22.5 + 9 − 6 = 25.5.
                selectionRect.setScaledBounds(paddingLeft, (height / 2) + (size.height / 2) - 6  , size.width.toFloat(), 3f)

                // True when the text after the first "R" is longer than one character. For
                // example, "R12" gives true and a left inset of 5, while "R3" gives false and an
                // inset of 2.
                val hasMultipleLocations = (text?.split("R")?.getOrNull(1)?.length ?: 0) > 1

                improvedRect.setScaledBounds(if (hasMultipleLocations) 5f else 2f, 4f, max(32f, size.width + 15f), 26f)
            }

            // A 1-unit-wide divider at the left edge. It has zero width for the first item.
            bottomRect.setScaledBounds(0f, 15f, if (firstItem) 0f else 1f , 23f)

            super.onChildrenUpdate()

            // Runs after super has updated the text, so the measured width is current. The flag is
            // then cleared so the width is fitted only once.
            if(fitWidthToText) {

                width = getTextStyle().width + 20f

                fitWidthToText = false
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            if (itemSelected) {

                if (improvedRacingEnabled) {

                    // Improved mode draws a coral rounded highlight with radius 13, replacing the
                    // accent underline.
                    graphics.drawRoundedRect(improvedRect, ThemePresets.PresetCoral2, 13f)

                } else {

                    graphics.fillRect(selectionRect, accentColour)
                }
            }

            graphics.fillRect(bottomRect, fill)
        }

        companion object {
            private const val CFD_TYPE = "cfd"
        }
    }
}
