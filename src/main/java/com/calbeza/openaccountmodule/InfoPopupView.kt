/*
 * Builds a fixed-width white popup that centres itself in its parent and shows a heading and a
 * body text inside a scroll view, with a close button laid over the top-right corner. Everything
 * is built once in onFirstAttach, and the text of heading and body is left for outside code to set
 * through the public fields. A UiState observer keeps maxHeight in step with the screen size, and
 * the content container's post-layout hook limits the scroll view to that height, so scrolling
 * only starts when the text is taller than the limit. Tapping the close button calls dismiss().
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.verticalStack

/**
 * Popup view with a heading, a body text and a close button (X).
 * The content scrolls once it is taller than [maxHeight].
 */
class InfoPopupView(context: Context) : LayoutView(context), AnimatedVisibility {

    /**
     * Styles shared by every instance: a bold 15 heading and a regular 13 body, both centred.
     */
    companion object {
        /** Heading text format */
        val headingFormat = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetCobalt0,
            Gravity.center
        )

        /** Body text format */
        val bodyFormat = TextStyle(
            FontCache.Default(13f),
            ThemePresets.PresetOrchid0,
            Gravity.center
        )
    }

    /**
     * Public so outside code can assign the text; only style and sizing are set here.
     */
    val heading = AutosizeTextView(context)
    val body = AutosizeTextView(context)

    val closeButton = CloseButton(context)

    /** Maximum height for the popup content area */
    var maxHeight: Float = 0f

    /**
     * Reports no PopupManager position, because placement comes from the centring in postLayout.
     */
    override val visibilityMode get() = PopupManager.PopupPosition.None

    override fun onFirstAttach() {
        // Fixed width; the scroll view, container and labels take full-percent widths of this
        // value.
        width = 310f
        layout = verticalStack(topMargin = 20f, bottomMargin = 10f)

        // Centres the popup on both axes only when its parent is a ComponentView; otherwise its
        // position is left as it is.
        postLayout = {
            (superview as? ComponentView)?.let { parent ->
                ComponentView.alignment.centerHorizontally(parent, this)
                ComponentView.alignment.centerVertically(parent, this)
            }
        }

        // Use ValidatedScrollView for scrolling content
        val scrollView = ValidatedScrollView(context).apply {
            setPercentWidth(ScreenMetrics.fullPercent())
        }
        addChild(scrollView)

        // For example, a height of 800 with a top inset of 24 gives a maxHeight of 676.
        UiState.registerObserver(this) { sizeScheme ->
            maxHeight = sizeScheme.height - sizeScheme.insetTop - 100
        }

        val contentContainer = LayoutView(context).apply {
            layout = verticalStack(verticalGap = 10f, verticalMargin = 20f, bottomMargin = 20f)
            setPercentWidth(ScreenMetrics.fullPercent())

            // With maxHeight 676, content 900 tall makes the scroll view 676 tall and scrollable,
            // while content 300 tall makes it 300 tall with nothing to scroll.
            postLayout = {
                scrollView.height = minOf(this@InfoPopupView.maxHeight, this.height)
            }
        }
        scrollView.addChild(contentContainer)

        heading.textFormat = headingFormat
        // Lets the label grow with its text, so the container's height, and through it the scroll
        // view's height, follows the text length.
        heading.autosizeToTextHeight = true
        heading.setPercentWidth(ScreenMetrics.fullPercent())
        contentContainer.addChild(heading)

        body.textFormat = bodyFormat
        body.autosizeToTextHeight = true
        body.setPercentWidth(ScreenMetrics.fullPercent())
        contentContainer.addChild(body)

        // Kept out of the vertical stack so it does not push the heading down; it is positioned by
        // hand in onChildrenUpdate.
        closeButton.includeInLayout = false
        closeButton.setTapHandler {
            dismiss()
        }
        addChild(closeButton)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Pins the button to the right edge after each child update, e.g. 310 - 45 = 265.
        closeButton.setX(width - closeButton.width)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite)
    }

    override fun hide() {
    }

    /**
     * Close button (X) component for the popup.
     * Displays a carbon-colored X that uses CloseCrossLines for drawing.
     */
    class CloseButton(context: Context) : ComponentView(context) {
        internal var color: Color2 = ThemePresets.PresetCarbon0

        private val cross = CloseCrossLines(context)

        override fun onFirstAttach() {
            // A 45 by 45 tap area around a 10 by 10 cross.
            setWidth(45f)
            setHeight(45f)
            markTransparent()

            cross.setHeight(10f)
            cross.setWidth(10f)
            cross.markTransparent()
            addChild(cross)
        }

        override fun onChildrenUpdate() {
            // Re-centres the cross after each child update so it stays in the middle of the
            // button.
            alignment.centerHorizontally(this, cross)
            alignment.centerVertically(this, cross)
        }

        /**
         * Internal cross component that draws the X lines.
         * Uses two diagonal lines to form the X shape.
         */
        class CloseCrossLines(context: Context) : ComponentView(context) {
            /**
             * Stroke colour used for both diagonals.
             */
            internal var color: Color2 = ThemePresets.PresetCarbon0

            /**
             * point1 stays at the origin, and onChildrenUpdate sets the others from the current
             * size; for a 10 by 10 cross this gives (0,0)-(10,10) and (0,10)-(10,0).
             */
            val point1 = Point2(0f, 0f)
            val point2 = Point2(0f, 0f)
            val point3 = Point2(0f, 0f)
            val point4 = Point2(0f, 0f)

            override fun onChildrenUpdate() {
                point2.x = width
                point2.y = height

                point3.y = height
                point4.x = width
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                // Both strokes are 1.5 wide and use the points as last set by onChildrenUpdate.
                graphics.drawStrokeLine(color, 1.5f, point1, point2)
                graphics.drawStrokeLine(color, 1.5f, point3, point4)
            }
        }
    }
}
