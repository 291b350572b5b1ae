/*
 * Shows a heading above a horizontally scrolling strip of page items rendered from a TopicStem,
 * and reports the item the user picks. A tap on an item reaches onItemAdded, which passes the item
 * on to the MeetingDelegate. An item whose page data matches SwitcherCard.currentPageData calls
 * onItemRemoved when it attaches, so it gets scrolled into view. Assign the stem before the first
 * attach, because onFirstAttach hands it on only once.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.x

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

class RacingSwitcherView(context: Context, private val improvedRacingEnabled: Boolean) :
    LayoutView(context),
    SwitcherListener,
    MeetingHost {

    /**
     * Shared white left-aligned styles, built lazily on first use.
     */
    companion object TextStyles {
        val small: TextStyle by lazy { TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite, Gravity.left) }
        val medium: TextStyle by lazy { TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.left) }
        val large: TextStyle by lazy { TextStyle(FontCache.DefaultBold(20f), ThemePresets.PresetWhite, Gravity.left) }
    }

    private var header = UnderlinedHeadingView(context, improvedRacingEnabled)
    private var itemScroller = ScrollLayoutView(context)
    private val itemList = StemRenderer<SwitcherItem>(context)

    override var delegate: MeetingDelegate? = null
    /**
     * Moves this view's delegate registration from the old stem to the new one. There is no
     * equality check, so assigning the same stem removes the registration and adds it again.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onFirstAttach() {
        layout = verticalStack()
        percentWidth = ScreenMetrics.fullPercent()
        markTransparent()
        setClipsToBounds(false)

        // The heading and the renderer get the stem only here. A later stem assignment changes
        // this view's registration but not theirs.
        header.stem = stem
        header.textFormat = small
        addChild(header)

        // The scroller is 10 units taller than the 52-unit list, and clipping is off on both.
        itemScroller.height = 62f
        itemScroller.percentWidth = ScreenMetrics.fullPercent()
        itemScroller.setHorizontalScrollBarEnabled(false)
        itemScroller.clipsToBounds = false
        addChild(itemScroller)

        itemList.layout = horizontalFill(10f, 10f, setsWidth = true)
        itemList.percentWidth = ScreenMetrics.fullPercent()
        itemList.height = 52f
        itemList.childType = SwitcherItem::class
        itemList.stem = stem
        itemList.setClipsToBounds(false)
        // Every item that the renderer decorates sends its taps and attach-time matches back to
        // this view.
        itemList.decorate = { it.delegate = this }
        // After this call, only the first child present at that moment is flagged firstItem, and
        // only if it is a SwitcherItem. The flag hides that item's left separator.
        itemScroller.addChild(itemList)

        (itemList.children.firstOrNull() as? SwitcherItem)?.firstItem = true
    }

    /**
     * Nothing happens while no delegate is set.
     */
    override fun onItemAdded(item: SwitcherPage) {
        delegate?.onItemSelected(item)
    }

    /**
     * The hook clears itself, so it runs only on the next layout. Example: an item at x 300 with
     * width 105 in a 360-wide view ends at 405, so the offset becomes 290.
     */
    override fun onItemRemoved(item: SwitcherPage) {
        // Once laid out, scroll so that an item past the right edge comes into view.
        itemList.postLayout = {
            if (item.x + item.width > width) {
                itemScroller.contentOffset.x = item.x - 10f
            }
            itemList.postLayout = null
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {}

    override fun onRefresh() {}

    /**
     * One 105-wide card with a title over a larger subtitle and a left separator. While
     * itemSelected is true, it also shows an accent underline beneath the subtitle.
     */
    class SwitcherItem(context: Context) : LayoutView(context), StemObserver, SwitcherPage {

        override var stem: TopicStem? = null
            set(value) {
                if (field == value) return
                field?.removeDelegate(this)
                field = value
                value?.addDelegate(this)
            }
        var delegate: SwitcherListener? = null
        /**
         * Stays empty unless the stem data holds a page data string at first attach.
         */
        override var pageData: String = ""
        private var accentColour: Color2 = ThemePresets.PresetPine2
            set(value) {
                if (field == value) return
                field = value
                markGraphicsInvalidated()
            }
        private var paddingLeft = 10f
        private var topMargin = 5f
        private var titleLabel = AutosizeTextView(context)
        private var subtitleLabel = AutosizeTextView(context)
        var w = 0f
        var fill = Color2(0xffffff, 0.18f)
        /**
         * Drawing reads this flag. reset sets it and select clears it, and each one then triggers
         * a redraw.
         */
        var itemSelected = false
        var firstItem = false

        private val backgroundRect = ScaledRect()
        private val selectionRect = ScaledRect()
        private val backgroundColour = ThemePresets.PresetWhite.withAlpha(0.1f)

        override fun onFirstAttach() {
            layout = verticalStack(topMargin = topMargin, bottomMargin = 4f)
            width = 105f
            markTransparent()
            setClipsToBounds(false)

            titleLabel.autosizeToTextHeight = true
            titleLabel.autosizeToTextWidth = true
            titleLabel.textFormat = medium
            titleLabel.paddingLeft = paddingLeft
            addChild(titleLabel)

            subtitleLabel.autosizeToTextHeight = true
            subtitleLabel.autosizeToTextWidth = true
            subtitleLabel.textFormat = large
            subtitleLabel.paddingLeft = paddingLeft
            addChild(subtitleLabel)

            // When the page data matches the current page, the item marks itself selected. With no
            // delegate yet, no scroll is requested.
            val item = stem?.stemData
            val uid = item?.getString(ComponentRegistry.pageDataKey)
            if (uid != null) {
                pageData = uid
                if (SwitcherCard.currentPageData == pageData) {
                    reset()
                    delegate?.onItemRemoved(this)
                }
            }

            // The listener is told first, and only then does the item mark itself selected.
            setTapHandler {
                delegate?.onItemAdded(this)
                reset()
            }
        }

        override fun onLayoutChildren() {
            // With no stem data, the labels keep their old text. A null subtitle falls back to the
            // title.
            stem?.stemData?.let { data ->
                titleLabel.text = data.getString(ComponentRegistry.titleKey)
                val subtitle = data.getString(ComponentRegistry.subtitleKey)
                subtitleLabel.text = subtitle ?: data.getString(ComponentRegistry.titleKey)
            }
        }

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {}

        override fun reset() {
            itemSelected = true
            markGraphicsInvalidated()
        }

        override fun select() {
            itemSelected = false
            markGraphicsInvalidated()
        }

        /**
         * Example: with the subtitle at y 25 and text 24 high, the underline runs from y 55 to 58,
         * starts at x 10 and is as wide as the subtitle text. The separator is 0 or 1 unit wide
         * and as tall as both texts plus the 5-unit top margin, for example 18 + 5 + 24 = 47.
         * super.updateFrame runs after both rects are set.
         */
        override fun updateFrame() {
            val titleSize = titleLabel.getTextStyle()
            val subtitleSize = subtitleLabel.getTextStyle()

            val lineHeight = 3f
            val gap = 6f

            // Underline beneath the subtitle for the selected item.
            if (itemSelected) {
                selectionRect.setScaledBounds(
                    paddingLeft,
                    subtitleLabel.y + subtitleSize.height + gap,
                    subtitleSize.width.toFloat(),
                    lineHeight
                )
            }

            // Left-hand separator, hidden on the first item.
            backgroundRect.setScaledBounds(
                0f,
                0f,
                if (firstItem) 0f else 1f,
                titleSize.height + topMargin + subtitleSize.height
            )

            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            if (itemSelected) graphics.fillRect(selectionRect, accentColour)
            graphics.fillRect(backgroundRect, backgroundColour)
        }
    }
}
