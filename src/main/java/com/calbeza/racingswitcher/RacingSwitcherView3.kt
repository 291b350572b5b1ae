/*
 * Shows a heading above a horizontally scrolling row of race items for one meeting stem. The
 * heading and the item renderer take their stem from this view in onFirstAttach, so a stem
 * assigned later reaches neither of them. Each RaceItemView gets this view as its listener through
 * the renderer's decorate hook. A tap on an item calls onItemAdded, which passes the item on to
 * the MeetingDelegate. An item whose page data equals SwitcherCard.currentPageData marks itself
 * selected while attaching and calls onItemRemoved, which scrolls the row toward it once layout
 * has finished.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import com.calbeza.gen6.ui.x

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle

class RacingSwitcherView3(context: Context, private val improvedRacingEnabled: Boolean) : LayoutView(context), MeetingHost, SwitcherListener {
    private val heading by lazy { createHeading(context, this) }
    private val scroller by lazy { createScroller(context) }
    private val items = StemRenderer<RaceItemView>(context)

    override var stem: TopicStem? = null
            set(s) {
                field?.removeDelegate(this)
                s?.addDelegate(this)
                field = s
            }

    override var delegate: MeetingDelegate? = null

    override fun onItemAdded(item: SwitcherPage)
    {
        delegate?.onItemSelected(item)
    }

    override fun onItemRemoved(item: SwitcherPage)
    {
        // Once the row has laid out, scroll it to the item and run only once.
        items.postLayout = {
            scroller.contentOffset.x = item.x - item.width
            items.postLayout = null
        }
    }

    override fun onFirstAttach()
    {
        layout = verticalStack()
        setPercentWidth(ScreenMetrics.fullWidthPercent)
        markTransparent()
        clipsToBounds = false

        heading.stem = stem
        addChild(heading)

        scroller.height = 62f
        scroller.percentWidth = ScreenMetrics.fullWidthPercent
        scroller.isHorizontalScrollBarEnabled = false
        scroller.clipsToBounds = false
        addChild(scroller)

        items.childType = RaceItemView::class
        // setsWidth lets the row take its width from its children, which is what makes the
        // scroller able to scroll.
        items.layout = horizontalFill(10f, 10f, 0f, 0f, setsWidth = true)
        items.stem = stem
        items.clipsToBounds = false
        // Runs for each RaceItemView the renderer creates, so taps and auto-selection report back
        // to this view.
        items.decorate = { it.delegate = this@RacingSwitcherView3 }
        scroller.addChild(items)

        (items.children.firstOrNull() as? RaceItemView)?.firstItem = true
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock)
    {
    }

    override fun onRefresh()
    {
        // Reapplies the shared heading style on each refresh.
        heading.textFormat = HeadingStyle
    }

    companion object
    {
        val HeadingStyle: TextStyle by lazy { createHeadingStyle() }
        val SmallStyle: TextStyle by lazy { createSmallStyle() }
        val RaceNameStyle: TextStyle by lazy { createRaceNameStyle() }

        // Passes this view's improvedRacingEnabled flag through to the heading.
        private fun createHeading(context: Context, view: RacingSwitcherView3): UnderlinedHeadingView
        {
            return UnderlinedHeadingView(context, view.improvedRacingEnabled)
        }

        private fun createHeadingStyle(): TextStyle
        {
            return TextStyle(FontCache.DefaultBold(20f), ThemePresets.PresetWhite, Gravity.left)
        }

        private fun createScroller(context: Context): ScrollLayoutView
        {
            return ScrollLayoutView(context).also { it.clipsToBounds = false }
        }

        private fun createSmallStyle(): TextStyle
        {
            return TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite, Gravity.left)
        }

        private fun createRaceNameStyle(): TextStyle
        {
            return TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.left)
        }
    }
}

/**
 * One tappable entry showing the race time above the race name, with an optional accent bar under
 * the name and a thin background strip on its left edge.
 */
class RaceItemView(context: Context) : LayoutView(context), StemObserver, SwitcherPage
{
    var delegate : SwitcherListener? = null
    private val raceTime by lazy { createRaceTime(context) }
    private val raceName by lazy { createRaceName(context) }
    var itemSelected = false

    // Only sets the flag; no frame update or redraw happens here.
    override fun select()
    {
        itemSelected = true
    }

    override fun reset()
    {
        itemSelected = false
    }

    override var stem: TopicStem? = null
            set(s) {
                field?.removeDelegate(this)
                s?.addDelegate(this)
                field = s
            }

    override fun onFirstAttach() {
        // The stack gap of 5 between time and name is the same gap added to the background height
        // in updateFrame.
        layout = verticalStack(gap)
        width = 105f

        markTransparent()
        clipsToBounds = false

        val time = stem?.stemData?.getString(ComponentRegistry.raceTimeKey())
        raceTime.text = time
        raceTime.autosizeToTextHeight = true
        raceTime.paddingLeft = paddingLeft
        raceTime.textFormat = RacingSwitcherView3.RaceNameStyle
        raceTime.autosizeToTextWidth = true
        addChild(raceTime)

        var name = stem?.stemData?.getString(ComponentRegistry.raceNameKey())
        raceName.text = name
        raceName.autosizeToTextHeight = true
        raceName.paddingLeft = paddingLeft
        raceName.textFormat = RacingSwitcherView3.SmallStyle
        raceName.autosizeToTextWidth = true
        addChild(raceName)

        val margins = 12f

        // The item is at least 105 wide and grows to fit the name plus 12, so a name 120 wide
        // makes the item 132.
        val rw = raceName.getTextStyle().width.toFloat() + margins

        if(rw > width)
        {
            width = rw
        }

        val pageDataStr = stem?.stemData?.getString(ComponentRegistry.pageDataKey())

        pageDataStr?.let{
            pageData = it
            // Auto-selects the item whose page data matches the card's current page and asks the
            // listener to scroll to it.
            if(SwitcherCard.currentPageData == pageData)
            {
                itemSelected = true
                delegate?.onItemRemoved(this)
            }
        }

        tapHandler = { tap ->
            onRaceNameTapped(tap)
        }
    }

    private fun onRaceNameTapped(tap: Tap)
    {
        // Notifies the listener first, then recomputes the accent rectangle and redraws so the bar
        // appears.
        delegate?.onItemAdded(this)
        itemSelected = true
        updateFrame()
        markGraphicsInvalidated()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock)
    {
    }

    override var pageData : String = ""
    private var accentColour : Color2 = ThemePresets.PresetPine2
        get() = field
        set(value) {
            // Redraws only when the colour actually changes.
            if(field != value)
            {
                field = value
                markGraphicsInvalidated()
            }
        }

    companion object
    {
        private fun createRaceName(context: Context): AutosizeTextView
        {
            return AutosizeTextView(context)
        }

        private fun createRaceTime(context: Context): AutosizeTextView
        {
            return AutosizeTextView(context)
        }
    }

    var firstItem = false

    override fun onDrawGraphics(graphicsFrame: ScaledRect, graphics: ShapeCanvas)
    {
        // accentRect is valid only after updateFrame has run while the item was selected.
        if(itemSelected)
        {
            graphics.fillRect(accentRect, accentColour)
        }

        graphics.fillRect(backgroundRect, fill)
    }

    override fun updateFrame()
    {
        val nameTextSize = raceName.getTextStyle()
        val timeTextSize = raceTime.getTextStyle()

        if(itemSelected)
        {
            val x = paddingLeft
            // Places a 3-high bar 6 below the name text, matching the name's text width and
            // starting at the left padding.
            val y = raceName.y + nameTextSize.height + 6f
            val w = nameTextSize.width.toFloat()
            val h = 3f
            accentRect.setScaledBounds(x, y, w, h)
        }


        val x = 0f
        val y = 0f
        // A 1-wide strip at x 0 forms a divider on the left of every item except the first, whose
        // strip has 0 width.
        val w = if(!firstItem) 1f else 0f
        // Spans both text lines and the gap between them, so heights of 18 and 14 give 18 + 5 + 14
        // = 37.
        val h = timeTextSize.height + gap + nameTextSize.height
        backgroundRect.setScaledBounds(x, y, w, h)
        super.updateFrame()
    }

    private val backgroundRect = ScaledRect()
    private val accentRect = ScaledRect()

    private var paddingLeft = 10f
    private var gap = 5f
    // White at 0.18 alpha, used for the left divider strip.
    var fill = Color2(0xFFFFFF, 0.18f)

}
