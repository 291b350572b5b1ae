/*
 * Draws a row of small coloured dots from a comma-separated result string, plus a short white line
 * at the bottom right. Setting formData flags the view and requests layout; the next
 * onLayoutChildren builds one FormDot per token and clears the flag, and onDrawGraphics draws the
 * line while data is present.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class FormGuideView(context: Context) : LayoutView(context) {

    var formData: String? = null
        set(value) {
            // An equal value does nothing, so binding the same string again doesn't rebuild the
            // dots.
            if (field != value) {
                field = value
                formDirty = true
                markLayoutPending()
            }
        }

    /**
     * Starts true so the first layout pass runs even before formData is set.
     */
    private var formDirty = true
    private val outerSize = Point2(0f, 0f)
    private val innerSize = Point2(0f, 0f)

    override fun onLayoutChildren() {
        if (formDirty) {
            // Walks a copy of subviews and calls onLayoutPass on each existing ComponentView child
            // before new dots are added.
            for (view in subviews.toList()) {
                if (view is ComponentView) {
                    view.onLayoutPass()
                }
            }
            val data = formData
            if (data != null) {
                // "W,L,D" gives moss, burgundy and silver dots in that order; an empty string
                // splits into one empty token and so gives one silver dot.
                data.split(",").forEach { result ->
                    val dot = FormDot(context).apply {
                        colour = when (result) {
                            "W" -> ThemePresets.PresetMoss1
                            "L" -> ThemePresets.PresetBurgundy1
                            else -> ThemePresets.PresetSilver0
                        }
                    }
                    addChild(dot)
                }
                onInvalidated()
            }
            markGraphicsInvalidated()
            formDirty = false
        }
    }

    override fun onFirstAttach() {
        layout = createGapLayout(3f, 7f, bottomMargin = 4f, setsWidth = true)
        // Top inset + bottom inset + dot height
        postLayout = { setHeight(7f + 4f + 5f) }
        markTransparent()
        setClipsToBounds(false)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (formData != null) {
            // For a 100-wide rect the line runs along the bottom edge from x 95 to x 101.
            outerSize.x = (rect.width() - 5).toFloat()
            outerSize.y = rect.height().toFloat()
            innerSize.x = (rect.width() + 1).toFloat()
            innerSize.y = rect.height().toFloat()
            graphics.drawStrokeLine(ThemePresets.PresetWhite, 1f, outerSize, innerSize)
        }
    }

    /**
     * A 5 by 5 filled oval in colour, which stays silver unless the parent sets it.
     */
    class FormDot(context: Context) : ComponentView(context) {

        var colour: Color2 = ThemePresets.PresetSilver0

        override fun onFirstAttach() {
            markTransparent()
            setHeight(5f)
            setWidth(5f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(rect, colour)
        }
    }
}
