/*
 * Draws a fixed-height menu row: a rounded bordered box around a CheckmarkView laid out with
 * horizontal fill, plus three extra edge lines while isHighlighted is true. updateFrame recomputes
 * the line endpoints from the current frame and onDrawGraphics only reads them, so a frame update
 * must follow any highlight or size change before the next draw. hideContent and showContent
 * toggle the checkmark and ask for a new layout.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class BorderedMenuItemView(context: Context) : LayoutView(context) {
    val contentView = CheckmarkView(context)

    /**
     * Whether the highlight border lines are drawn. */
    var isHighlighted: Boolean = false
    private val borderColor = ThemePresets.PresetWhite60Alt
    private val dividerColor = ThemePresets.PresetLavender0
    /**
     * Three segments stored as endpoint pairs: 0–1 the right edge, 2–3 along the top, 4–5 along
     * the bottom; they stay at the origin until a highlighted updateFrame fills them.
     */
    private val borderLines = MutableList(6) { Point2(0f, 0f) }

    override fun onFirstAttach() {
        markTransparent()
        layout = horizontalFill(horizontalGap = 7f)
        height = 16f
        addChild(contentView)
    }

    override fun updateFrame() {
        super.updateFrame()
        if (isHighlighted) {
            borderLines[0].x = x + width
            borderLines[0].y = y + 1f
            borderLines[1].x = x + width
            borderLines[1].y = y + height - 1f

            borderLines[2].x = x
            borderLines[2].y = y
            borderLines[3].x = x + width
            borderLines[3].y = y + 1f
            borderLines[4].x = x
            borderLines[4].y = y + height - 1f
            borderLines[5].x = x + width
            borderLines[5].y = y + height
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetWhite60Alt, ThemePresets.PresetLavender0, 1f, 1f)
        if (isHighlighted) {
            graphics.drawStrokeLine(borderColor, 2f, borderLines[0], borderLines[1])
            graphics.drawStrokeLine(dividerColor, 1f, borderLines[2], borderLines[3])
            graphics.drawStrokeLine(dividerColor, 1f, borderLines[4], borderLines[5])
        }
    }

    fun hideContent() {
        contentView.visible = false
        // Clearing includeInLayout as well as visible keeps the horizontal fill from reserving
        // space for the hidden checkmark.
        contentView.includeInLayout = false
        requestLayoutIfNeeded()
    }

    fun showContent() {
        contentView.visible = true
        contentView.includeInLayout = true
        requestLayoutIfNeeded()
    }
}
