/*
 * Draws a bar holding a left and a right chevron button and turns taps on them into previous or
 * next calls on an optional NavigationDelegate. On first attach the bar lays out the two
 * ArrowButton children with a horizontal fill, routes each button's tapHandler through the
 * companion forwarders to the private notify methods, and sizes itself to the screen's percent
 * width. Callers switch each chevron between its active and idle drawing with setArrowStates. A
 * button only swaps which shared skin lambda it holds, so no drawing state lives in the button
 * itself.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SkinnedView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.horizontalFill
import app.theme.ThemePresets

class ArrowNavigationView(context: Context) : LayoutView(context) {

    /**
     * A fixed-size transparent button whose look depends on its direction and on whether it is
     * active or idle.
     */
    internal class ArrowButton(context: Context, val type: SwipeDirection) : SkinnedView(context) {

        companion object {

            /**
             * The four skins are created once in the companion and shared by every button, so
             * switching states only reassigns a reference.
             */
            private val rightIdleSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect: ScaledRect, g: ShapeCanvas ->
                drawRightChevronIdle(rect, g)
            }

            private val rightActiveSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect: ScaledRect, g: ShapeCanvas ->
                drawRightChevronActive(rect, g)
            }

            private val leftIdleSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect: ScaledRect, g: ShapeCanvas ->
                drawLeftChevronIdle(rect, g)
            }

            private val leftActiveSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect: ScaledRect, g: ShapeCanvas ->
                drawLeftChevronActive(rect, g)
            }

            @JvmStatic
            fun drawLeftChevronIdle(rect: ScaledRect, g: ShapeCanvas) {
                val strokeW = 1f
                g.drawStrokeLine(
                    ThemePresets.PresetSienna1,
                    strokeW,
                    Point2(29.0f, 13.0f),
                    Point2(19.0f, 22.0f)
                )
                g.drawStrokeLine(
                    ThemePresets.PresetSienna1,
                    strokeW,
                    Point2(19.0f, 22.0f),
                    Point2(29.0f, 31.0f)
                )
            }

            @JvmStatic
            fun drawLeftChevronActive(rect: ScaledRect, g: ShapeCanvas) {
                val strokeW = 1f
                g.drawStrokeLine(
                    ThemePresets.PresetMauve0,
                    strokeW,
                    Point2(29.0f, 13.0f),
                    Point2(19.0f, 22.0f)
                )
                g.drawStrokeLine(
                    ThemePresets.PresetMauve0,
                    strokeW,
                    Point2(19.0f, 22.0f),
                    Point2(29.0f, 31.0f)
                )
            }

            @JvmStatic
            fun drawRightChevronIdle(rect: ScaledRect, g: ShapeCanvas) {
                val strokeW = 1f
                g.drawStrokeLine(
                    ThemePresets.PresetSienna1,
                    strokeW,
                    Point2(19.0f, 13.0f),
                    Point2(29.0f, 22.0f)
                )
                g.drawStrokeLine(
                    ThemePresets.PresetSienna1,
                    strokeW,
                    Point2(29.0f, 22.0f),
                    Point2(19.0f, 31.0f)
                )
            }

            @JvmStatic
            fun drawRightChevronActive(rect: ScaledRect, g: ShapeCanvas) {
                val strokeW = 1f
                g.drawStrokeLine(
                    ThemePresets.PresetMauve0,
                    strokeW,
                    Point2(19.0f, 13.0f),
                    Point2(29.0f, 22.0f)
                )
                g.drawStrokeLine(
                    ThemePresets.PresetMauve0,
                    strokeW,
                    Point2(29.0f, 22.0f),
                    Point2(19.0f, 31.0f)
                )
            }
        }

        /**
         * Every button starts in the active skin until setArrowStates says otherwise.
         */
        override fun onFirstAttach() {
            width = 45f
            height = 51f
            markTransparent()
            applyActiveSkin()
        }

        fun applyActiveSkin() {
            // This when is an exhaustive expression over SwipeDirection, so adding a direction
            // there requires a new branch here and in applyIdleSkin.
            val skin = when (type) {
                SwipeDirection.RIGHT -> rightActiveSkin
                SwipeDirection.LEFT -> leftActiveSkin
            }
            this.skin = skin
        }

        fun applyIdleSkin() {
            val skin = when (type) {
                SwipeDirection.RIGHT -> rightIdleSkin
                SwipeDirection.LEFT -> leftIdleSkin
            }
            this.skin = skin
        }
    }

    companion object {

        /**
         * The companion forwarders let the tap lambdas reach the private notify methods through
         * the view passed in.
         */
        fun handlePreviousTap(view: ArrowNavigationView, tap: Tap) {
            view.notifyPreviousDelegate(tap)
        }

        fun handleNextTap(view: ArrowNavigationView, tap: Tap) {
            view.notifyNextDelegate(tap)
        }
    }

    /**
     * When no delegate is set, taps on either arrow are silently dropped.
     */
    var delegate: NavigationDelegate? = null

    private val leftArrow = ArrowButton(context, SwipeDirection.LEFT)
    private val rightArrow = ArrowButton(context, SwipeDirection.RIGHT)

    override fun onFirstAttach() {
        layout = horizontalFill(
            verticalMargin = 10f,
            topMargin = 5f,
            bottomMargin = 5f
        )
        // The left arrow is added before the right one. Each tap handler captures this bar, so a
        // tap always notifies the delegate current at tap time, not the one set at attach.
        addChild(leftArrow)
        addChild(rightArrow)
        leftArrow.tapHandler = { tap -> handlePreviousTap(this, tap) }
        rightArrow.tapHandler = { tap -> handleNextTap(this, tap) }
        setPercentWidth(ScreenMetrics.percentWidth())
    }

    /**
     * Each flag is applied independently. For example, (false, true) dims the left chevron and
     * keeps the right one active, as at the first card of a stack.
     */
    fun setArrowStates(leftActive: Boolean, rightActive: Boolean) {
        if (leftActive) leftArrow.applyActiveSkin() else leftArrow.applyIdleSkin()
        if (rightActive) rightArrow.applyActiveSkin() else rightArrow.applyIdleSkin()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // one pixel separator along the top edge
        graphics.fillRect(ScaledRect(0f, 0f, rect.width(), 1f), ThemePresets.PresetBlack10)
        graphics.fillRect(rect, ThemePresets.PresetCoral0)
    }

    private fun notifyPreviousDelegate(tap: Tap) {
        delegate?.onPreviousRequested()
    }

    private fun notifyNextDelegate(tap: Tap) {
        delegate?.onNextRequested()
    }
}
