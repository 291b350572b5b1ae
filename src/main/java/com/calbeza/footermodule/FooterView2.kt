/*
 * Builds a 300-wide footer panel: a header with a title and a cross button sits above a scroll
 * view that holds a FooterItem renderer. The stem assigned to FooterView2 is passed to the header
 * and then to the title text, and it is attached to the renderer on every child layout. show() and
 * refresh() both remove this view from PopupManager. The header's delegate is this view, so
 * tapping the cross also dismisses the panel. Children are built in onFirstAttach, and only when a
 * stem is already set. After layout, the companion centers the panel in its container and queues a
 * restore of the saved scroll offset.
 */
package com.calbeza.footermodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class FooterView2(context: Context) : LayoutView(context), AnimatedVisibility, Refreshable, StemObserver {

    var delegate: FooterStemListener? = null
    /**
     * Passed to the renderer only in onFirstAttach, so a value assigned after that does not reach
     * it.
     */
    var currentProperty: String? = ""

    override var stem: TopicStem? = null

    private val header by lazy { HeaderView(context) }
    private val renderer by lazy { FooterItem(context) }
    private val scroll by lazy { ValidatedScrollView(context) }

    override fun show() {
        PopupManager.removePopup(this)
    }

    override fun refresh() {
        PopupManager.removePopup(this)
    }

    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun onReset() {
        super<StemObserver>.onReset()
    }

    override fun onLayoutChildren() {
        // Runs on every child layout, so the renderer is attached again to whatever stem is
        // current.
        this.stem?.let { renderer.attachStem(it) }
    }

    override fun onFirstAttach() {
        // With no stem at this point, no children or layout are set up, and the view stays empty.
        if (stem == null) return

        // Once laid out, position this view inside its container
        layout = withAfterOnce(verticalStack()) { adjustSuperviewPosition(this@FooterView2) }

        setWidth(300f)

        header.apply {
            // As the header's Refreshable, this view receives the cross tap, and its refresh()
            // removes the popup.
            delegate = this@FooterView2
            stem = this@FooterView2.stem
        }

        addChild(header)
        addChild(scroll)

        scroll.apply { addChild(renderer) }
        // Copied once, at attach time.
        renderer.currentProperty = currentProperty
        renderer.delegate = delegate
    }


    override fun onChildrenUpdate() {
        // The scroll view and the renderer take this view's full size, so the renderer's height
        // equals the visible area.
        scroll.height = this.height
        scroll.width = this.width
        renderer.setHeight(this.height)
        renderer.setWidth(this.width)

        super.onChildrenUpdate()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite25)
    }

    class HeaderView(context: Context) : ComponentView(context), StemObserver {

        override var stem: TopicStem? = null

        private val headerText by lazy { HeaderTextView(context) }
        val cross by lazy { CrossButton(context) }

        var delegate: Refreshable? = null

        override fun onLayoutChildren() {
            headerText.stem = this.stem
        }

        override fun onFirstAttach() {
            setHeight(44f)
            setWidth(300f)

            cross.apply { setTapHandler { delegate?.refresh() } }

            addChild(headerText)
            addChild(cross)
        }

        /**
         * Built while the view is being constructed, so width and height may not be final yet.
         * updateFrame rewrites both points so the bottom separator line spans the current width.
         */
        private val cornerPoints: Array<Point2> = arrayOf(
            Point2(0f, this.height),
            Point2(this.width, this.height)
        )

        override fun updateFrame() {
            cornerPoints.apply {
                this[0] = Point2(0f, height)
                this[1] = Point2(width, height)
            }
            super.updateFrame()
        }

        override fun onChildrenUpdate() {
            headerText.paddingLeft = 11f
            ComponentView.alignment.centerVertically(this, cross)
            ComponentView.alignment.centerVertically(this, headerText)
            // Pins the cross to the right edge. With a width of 300 and a 44-wide cross, x becomes
            // 256.
            cross.x = this.width - cross.width
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, ThemePresets.PresetWhite25)
            graphics.drawStrokeLine(ThemePresets.PresetSienna1, 1f, cornerPoints[0], cornerPoints[1])
        }
    }

    class CrossButton(context: Context) : ComponentView(context) {
        /**
         * These points give two 12-unit diagonals, (17,17)-(29,29) and (17,29)-(29,17), which draw
         * an X inside the 44x44 button.
         */
        private val corners: Array<Point2> = arrayOf(
            Point2(17f, 17f),
            Point2(29f, 29f),
            Point2(17f, 29f),
            Point2(29f, 17f)
        )

        override fun onFirstAttach() {
            setWidth(44f)
            setHeight(44f)
            markTransparent()
        }

        override fun updateFrame() {
            corners.apply {
                this[0] = Point2(17f, 17f)
                this[1] = Point2(29f, 29f)
                this[2] = Point2(17f, 29f)
                this[3] = Point2(29f, 17f)
            }

            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetRose0, 1f, corners[0], corners[1])
            graphics.drawStrokeLine(ThemePresets.PresetRose0, 1f, corners[2], corners[3])
        }
    }

    class HeaderTextView(context: Context) : StemTextView2(context) {
        override fun onFirstAttach() {
            this.moduleName = ModuleId.FooterModule
            this.stemAttributeName = ComponentRegistry.title
            // Uses the shared companion style: bold 15, PresetRose0, natural gravity.
            this.textFormat = FooterView2.textFormat
            setHeight(44f)
            setWidth(300f)
            paddingTop = 12f
            // The fields above are set before the base attach runs, so they are already in place
            // when it does.
            super.onFirstAttach()
        }
    }

    companion object {
        val textFormat = TextStyle(FontCache.getBold(15f), ThemePresets.PresetRose0, Gravity.natural)

        private fun adjustSuperviewPosition(t: FooterView2) {
            // The scroll restore is posted before the superview checks, so it is queued even when
            // the function returns early.
            GlobalState.validator.postCallback { applySavedScroll(t) }
            val superview = (t.superview ?: return)
            if (superview !is ComponentView) return

            ComponentView.alignment.apply {
                centerHorizontally(superview, t)
                centerVertically(superview, t)
            }
            // Flip a non-zero vertical offset of the container
            if (superview.y != 0f) superview.y = -superview.y
        }

        private fun applySavedScroll(t: FooterView2) {
            // If scrollTop is null, the offset is 0. toInt() drops any fraction, so 37.8 becomes
            // 37.
            t.scroll.scrollTo(0, t.renderer.scrollTop?.toInt() ?: 0)
        }
    }
}
