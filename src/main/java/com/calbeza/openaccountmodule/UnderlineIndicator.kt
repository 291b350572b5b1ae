/*
 * Draws a small two-stroke mark in a 10 by 8 box, clipped to a rounded outline. slideIn and
 * slideOut move that clip across the mark by shifting the outline's left edge.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween

class UnderlineIndicator(context: Context): ComponentView(context) {
    private val clipOutline = RoundedOutlineProvider()
    private val leftStart = Point2(0.0f, 5.0f)
    private val leftEnd = Point2(4.0f, 8.0f)
    private val rightStart = Point2(3.0f, 8.0f)
    private val rightEnd = Point2(10.0f, 0.0f)
    private var dismissListener: Tween? = null
    internal var color = ThemePresets.PresetWhite

    override fun onFirstAttach() {
        width = 10f
        height = 8f
        markTransparent()
        clipOutline.width = width
        clipOutline.height = height
        // The outline's left edge starts at the view's width, which is 10.
        clipOutline.left = width
        outlineProvider = clipOutline
        clipToOutline = true
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // color is read at draw time rather than stored when the view is attached.
        graphics.drawStrokeLine(color, 1.5f, leftStart, leftEnd)
        graphics.drawStrokeLine(color, 1.5f, rightStart, rightEnd)
    }

    fun slideOut() {
        dismissListener?.start()
        // With a width of 10, this puts the left edge at -11, one unit past the view's full width
        // to the left.
        clipOutline.left = -width - 1
    }

    fun slideIn() {
        dismissListener?.start()
        clipOutline.left = 0f
    }
}
