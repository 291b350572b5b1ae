/*
 * A 300 by 44 row that wraps a lazily created text button. The outer view passes its stem down to
 * the button on each layout, and forwards the selection listener and the default-selected flag to
 * it. A tap on the button is accepted only when it has a stem and no tick is showing in any
 * instance, since tickShown is shared through the companion. An accepted tap slides a tick into
 * view, marks the button selected and reports the stem to the listener. Three seconds later it
 * covers the tick again and clears the shared flag.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.Haptics
import app.theme.ThemePresets

internal class MembersMenuSelector(context: Context) : StemView(context) {
    companion object {
        val defaultTextFormat = TextStyle(FontCache.getSized(13f), ThemePresets.PresetRose0, Gravity.natural)
        val boldTextFormat = TextStyle(FontCache.getBold(13f), ThemePresets.PresetRose0, Gravity.natural)
        /**
         * Shared by every selector, so while one button's tick shows, taps on all buttons are
         * ignored until the three-second reset clears it.
         */
        var tickShown = false
    }

    internal var selectionListener: StemSelectionListener? = null
        set(value) {
            // Reading button here creates it if needed; the button, not this view, is what calls
            // the listener.
            button.selectionListener = value
            field = value
        }

    private val button by lazy { MembersMenuButton(context) }

    var defaultSelected: Boolean = false
        set(value) {
            // Forwards only when this field changes; the field tracks the last value set here, not
            // the button's state, which a tap can change on its own.
            if(field != value)
                button.defaultSelected = value
            field = value
        }

    /**
     * A 16 by 12 tick drawn as two strokes, with a same-size mask child that has a background
     * fill; the mask's x decides how much of the tick is covered.
     */
    class TickIndicator(context: android.content.Context) : ComponentView(context) {
        private val tickPoints = arrayOf(Point2(0f, 6f), Point2(5f, 11.5f), Point2(16f, 0f))
        private val tickMask by lazy { ComponentView(context) }

        override fun onFirstAttach() {
            width = 16f
            height = 12f
            markTransparent()
            addChild(tickMask)
        }

        override fun updateFrame() {
            tickPoints[0] = Point2(0f, 6f); tickPoints[1] = Point2(5f, 11.5f); tickPoints[2] = Point2(16f, 0f)
            super.updateFrame()
        }

        override fun onChildrenUpdate() {
            tickMask.width = width
            tickMask.height = height
            // Placing the mask at x = width puts it wholly beside the tick, so the tick shows; at
            // x = 0 it covers the tick.
            tickMask.x = width
            tickMask.setBackgroundColor(ThemePresets.PresetSkyPale0.argb)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: com.calbeza.gen6.ui.ShapeCanvas) {
            val p = tickPoints

            graphics.drawStrokeLine(ThemePresets.PresetPaleGrey4, 1f, p[0], p[1])
            graphics.drawStrokeLine(ThemePresets.PresetPaleGrey4, 1f, p[1], p[2])
        }

        // Slides the mask off the tick so the tick is revealed
        fun animateIn() {
            // Tweens the mask's x from 0, covering the tick, out to the tick's width (16) over half
            // a second, with a haptic at the start.
            createTween({ tickMask.x = it }, { 0f }, { width }, 0.5f, Easing.easeInOutFunction)
            Haptics.playSelection(this)
        }

        /**
         * Puts the mask back over the tick, at x = 0.
         */
        fun resetPosition() { tickMask.x = 0f }
    }

    /**
     * A 300 by 44 text row whose fill and font switch between a highlighted bold style and a plain
     * one with the selected flag, with a one-unit divider along its bottom edge.
     */
    class MembersMenuButton(context: android.content.Context) : StemTextView(context) {
        internal var selectionListener: StemSelectionListener? = null
        private var selected: Boolean = false
        /**
         * Built from width and height at construction, before onFirstAttach sets them; updateFrame
         * rebuilds both points so the divider follows the current bottom edge.
         */
        private val dividerPoints = arrayOf(Point2(0f, height), Point2(width, height))
        /**
         * Used as the row's background fill in onDrawGraphics.
         */
        private var textStyle = ThemePresets.PresetWhite25
        /**
         * Created on the first accepted tap, then reused on later taps.
         */
        private var tick: TickIndicator? = null

        override fun onFirstAttach() {
            width = 300f
            height = 44f
            stemAttributeName = ComponentRegistry.name
            paddingLeft = 9f
            paddingTop = 12f

            // Applies any selected state set before attach, since defaultSelected may be assigned
            // first.
            textFormat = if(selected) boldTextFormat else defaultTextFormat
            textStyle = if(selected) ThemePresets.PresetSkyPale0 else ThemePresets.PresetWhite25

            super.onFirstAttach()
        }

        override fun updateFrame() {
            dividerPoints[0] = Point2(0f, height); dividerPoints[1] = Point2(width, height)
            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: com.calbeza.gen6.ui.ShapeCanvas) {
            graphics.fillRect(rect, textStyle)
            graphics.drawStrokeLine(ThemePresets.PresetLavender0, 1f, dividerPoints[0], dividerPoints[1])
        }

        /**
         * The default handler routes taps to onTap with this button; assigning tapHandler replaces
         * it.
         */
        private var tapHandlerFn: ((Tap) -> Unit)? = { onTap(this, context, it) }
        override var tapHandler: ((Tap) -> Unit)?
            get() = tapHandlerFn
            set(value) { tapHandlerFn = value }

        var defaultSelected: Boolean
            get() = selected
            set(value) {
                // Style and redraw change only on a real change, while selected is stored either
                // way.
                if(selected != value) {
                    textStyle = if(value) ThemePresets.PresetSkyPale0 else ThemePresets.PresetWhite25
                    textFormat = if(value) boldTextFormat else defaultTextFormat
                    markGraphicsInvalidated()
                }
                selected = value
            }

        private fun resetTick(tick: TickIndicator) {
            tick.resetPosition()
            // Clearing the shared flag lets any selector accept the next tap.
            tickShown = false
        }

        // Shows a tick on the first tap, reports the selection and hides the tick again after three seconds
        private fun onTap(b: MembersMenuButton, context: Context, it: Tap) {
            // A tap does nothing until onLayoutChildren has passed a stem down, or while any tick
            // is showing.
            if(b.stem != null && !tickShown) {
                tickShown = true
                val tick = b.tick ?: TickIndicator(context).also { t -> b.tick = t; b.addChild(t) }
                tick.animateIn()
                // The tick is centred vertically, then placed 30 in from the right edge: with
                // width 300 that is x = 270.
                ComponentView.alignment.centerVertically(b, tick)
                tick.x = b.width - 30
                b.defaultSelected = true
                b.stem?.let { stem -> b.selectionListener?.onStemSelected(stem) }
                // Only the tick is reset; the button stays selected.
                after(3f) { resetTick(tick) }
            }
        }
    }

    /**
     * Runs on each layout, keeping the button's stem in step with this view's.
     */
    override fun onLayoutChildren() {
        button.stem = stem
    }

    /**
     * Adding the button here creates it through the lazy delegate if it wasn't already created.
     */
    override fun onFirstAttach() {
        width = 300f
        height = 44f
        addChild(button)
    }
}
