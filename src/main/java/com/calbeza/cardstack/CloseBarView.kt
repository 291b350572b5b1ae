/*
 * Shows a full-width bar, 45 units tall, with a cross button kept at its right edge. Tapping the
 * cross asks the enclosing Card's delegate to remove that card. The bar sizes itself and adds the
 * button on first attach. It re-aligns the button each time its children update, so the button
 * follows width changes.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap

internal class CloseBarView(context: Context) : LayoutView(context) {

    private var crossButton = CrossButton(context)

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.fullWidth())
        height = 45f

        // Taps reach the delegate only when the parent is a Card; otherwise they are ignored.
        crossButton.setTapHandler { handleTap(it) }
        addChild(crossButton)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Right-aligns the button: a 400-wide bar and the 45-wide button give x = 355.
        crossButton.x = width - crossButton.width
    }

    /**
     * The delegate is held weakly; if it has been released, the tap does nothing.
     */
    private fun handleTap(tap: Tap) {
        (parent as? Card)?.let { it.delegate?.get()?.onCardRemoved(it) }
    }

    class CrossButton(context: Context) : ComponentView(context) {

        var crossColor = ThemePresets.PresetWhite
            set(c) {
                field = c
                // Marks the graphics invalid so the cross is redrawn in the new colour.
                markGraphicsInvalidated()
            }

        /**
         * These four points form the two diagonals of a 12-unit square centred at (23, 23) inside
         * the 45 by 45 button.
         */
        private val crossStrokeA = Point2(17f, 17f)
        private val crossStrokeB = Point2(29f, 29f)
        private val crossStrokeC = Point2(17f, 29f)
        private val crossStrokeD = Point2(29f, 17f)

        override fun onFirstAttach() {
            width = 45f
            height = 45f
            alpha = 0.7f
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(crossColor, 1f, crossStrokeA, crossStrokeB)
            graphics.drawStrokeLine(crossColor, 1f, crossStrokeC, crossStrokeD)
        }

    }

}
