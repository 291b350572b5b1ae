/*
 * A footer row, 300 by 44, that wraps a text child: tapping the child shows an animated tick,
 * restyles the child as selected and reports the row's stem to a listener. The outer view passes
 * its delegate and defaultSelected down to the child and copies its stem into the child on each
 * layout pass. A companion flag shared by every row keeps a second tap from starting while any
 * row's tick is showing, until the after(3f) callback clears it. The tick is two strokes, revealed
 * by tweening a mask view across it.
 */
package com.calbeza.footermodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId

class FooterSelectableItem(context: Context): StemView(context) {

    companion object FooterCompanion {

        // Shared by all items so only one tick animation shows at a time
        var tickShowing = false

        /**
         * Both styles use size 13 and the same colour; only the font weight differs.
         */
        val regularFormat = TextStyle(FontCache.getSized(13f), ThemePresets.PresetRose0, Gravity.natural)
        val boldFormat = TextStyle(FontCache.getBold(13f), ThemePresets.PresetRose0, Gravity.natural)
    }

    /**
     * Lazy, so a delegate or defaultSelected set before attach creates the child; it is only added
     * as a view in onFirstAttach.
     */
    private val localizedTextChild: LocalizedTextChild by lazy { LocalizedTextChild(context) }

    var delegate: StemSelectionListener? = null
        set(value) {
            // The child's copy is the one the tap handler calls.
            localizedTextChild.delegate = value
            field = value
        }

    var defaultSelected: Boolean = false
        set(value) {
            // Only changes from the child's current value are pushed down, so setting the same
            // value again does not restyle or redraw the child.
            if (localizedTextChild.defaultSelected != value) {
                localizedTextChild.defaultSelected = value
            }
            field = value
        }

    override fun onLayoutChildren() {
        // The child's tap does nothing while this stem is null.
        localizedTextChild.stem = stem
    }

    override fun onFirstAttach() {
        width = 300f
        height = 44f
        addChild(localizedTextChild)
    }



    /**
     * Draws the row's background and a bottom line, and handles the tap that selects the row.
     */
    class LocalizedTextChild(context: Context): StemTextView2(context) {

        /**
         * Built before onFirstAttach sets the size, so updateFrame rebuilds the points of the
         * bottom line.
         */
        private val hitPoints = arrayOf(Point2(0f, height), Point2(width, height))

        var delegate: StemSelectionListener? = null

        /**
         * Created and added as a child on first access, which is the first accepted tap.
         */
        private val tickMark: TickMark by lazy { TickMark(context).also { this@LocalizedTextChild.addChild(it) } }

        /**
         * Used as the fill colour of the whole frame in onDrawGraphics, not as the text colour.
         */
        private var textColor = ThemePresets.PresetWhite25

        var defaultSelected: Boolean = false
            set(value) {
                if (field != value) {
                    textColor = if (value) ThemePresets.PresetSkyPale0 else ThemePresets.PresetWhite25
                    textFormat = if (value) boldFormat else regularFormat
                    markGraphicsInvalidated()
                }
                field = value
            }

        override fun onFirstAttach() {
            moduleName = ModuleId.FooterModule
            width = 300f
            height = 44f
            stemAttributeName = ComponentRegistry.AttributeKey.regularReversedTap
            paddingLeft = 9f
            paddingTop = 12f
            // Style is applied from the current value here, because the setter only restyles when
            // the value flips.
            textFormat = if (defaultSelected) boldFormat else regularFormat
            textColor = if (defaultSelected) ThemePresets.PresetSkyPale0
                        else ThemePresets.PresetWhite25
            super.onFirstAttach()
        }

        override var tapHandler: ((Tap) -> Unit)? = { tap: Tap ->

            stem?.let {

                // Rejects the tap if any row's tick is still showing.
                if (!tickShowing) {
                    tickShowing = true

                    val tick = tickMark

                    tick.showTick()
                    after(3f) {
                        tick.hideTick()
                        tickShowing = false
                    }
                    // Positions the tick after showTick has started: e.g. width 300 gives x 270,
                    // so the 16-wide tick ends at 286.
                    ComponentView.alignment.centerVertically(this@LocalizedTextChild, tick)
                    tick.x = this@LocalizedTextChild.width - 30f

                    // Restyles only this child; the outer row's defaultSelected field is not
                    // touched.
                    defaultSelected = true

                    stem?.let { delegate?.onStemSelected(it) }
                }
            }
        }

        override fun updateFrame() {

            hitPoints[0] = Point2(0f, height)
            hitPoints[1] = Point2(width, height)
            super.updateFrame()
        }

        override fun onDrawGraphics(frame: ScaledRect, canvas: ShapeCanvas) {

            // The fill is drawn before the line so the line stays on top.
            canvas.fillRect(frame, textColor)

            val hitPointColor = ThemePresets.PresetLavender0
            canvas.drawStrokeLine(hitPointColor, 1f, hitPoints[0], hitPoints[1])
        }
    }

    class TickMark(context: Context): ComponentView(context) {

        /**
         * A check mark inside the 16 by 12 box: from the left middle down to (5, 11.5), then up to
         * the top right corner.
         */
        private val tickPoints = arrayOf(
            Point2(0.0f, 6.0f),
            Point2(5.0f, 11.5f),
            Point2(16.0f, 0.0f)
        )

        private val tickMaskView by lazy { ComponentView(context) }

        override fun onFirstAttach() {
            this.width = 16f
            this.height = 12f

            // Keeps the view transparent so only the strokes and the mask show.
            markTransparent()

            addChild(tickMaskView)
        }

        override fun updateFrame() {

            val origin =  Point2(0.0f, 6.0f)
            val halfWayPoint = Point2(5.0f, 11.5f)
            val endPoint  = Point2(16.0f, 0.0f)

            tickPoints[0] = origin
            tickPoints[1] = halfWayPoint
            tickPoints[2] = endPoint
            super.updateFrame()
        }

        override fun onChildrenUpdate() {

            tickMaskView.width = width
            tickMaskView.height = height

            // Places the mask just right of the tick (x = 16 for width 16), leaving the strokes
            // uncovered after each children update.
            tickMaskView.x = width
            tickMaskView.backgroundColor = ThemePresets.PresetSkyPale0
        }

        // Slides the mask off the tick to reveal it
        fun showTick() {

            // Tweens the mask's x from 0 to the tick's width over 0.5 with in-out easing.
            createTween(
                { tickMaskView.x = it },
                { 0f },
                { width },
                0.5f,
                Easing.easeInOutFunction
            )
            Haptics.playSelection(this)
        }

        fun hideTick() {
            // Puts the mask back at 0 so it covers the tick.
            tickMaskView.x = 0f
        }

        override fun onDrawGraphics(frame: ScaledRect, canvas: ShapeCanvas) {

            // Two separate strokes meet at the middle point to form the tick.
            canvas.drawStrokeLine(ThemePresets.PresetPaleGrey4, 1f, tickPoints[0], tickPoints[1])
            canvas.drawStrokeLine(ThemePresets.PresetPaleGrey4, 1f, tickPoints[1], tickPoints[2])
        }
    }
}
