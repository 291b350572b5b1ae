/*
 * Draws one segment of a step progress bar as a 20x4 bar whose fill colour animates between an
 * inactive and an active preset. On first attach it reads its index from the stem's VALUE and
 * compares it with the parent's child count to decide whether it is the first or last segment,
 * which changes its corner shape in onDrawGraphics. activate and deactivate start a colour tween
 * whose frames write fillColour, and each write invalidates the graphics.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.tween
import app.theme.ThemePresets

class StepSegment(context: Context) : FormFieldView(context) {

    private var first = false
    private var last = false
    private var active = false

    private fun setFirst(value: Boolean) {
        first = value
        markGraphicsInvalidated()
    }

    private fun setLast(value: Boolean) {
        last = value
        markGraphicsInvalidated()
    }

    var anim: Tween? = null

    override fun onFirstAttach() {
        stem?.let {
            val indexString = it.stemData.getString(ComponentRegistry.VALUE)
            if (indexString == "0") {
                setFirst(true)
            } else if (indexString?.toIntOrNull()?.let { index -> it.parent?.childList?.size == index + 1 } == true) {
                setLast(true)
            }
        }

        markTransparent()
        width = 20f
        height = 4f
    }

    override fun onStemDetached() {
        onLayoutPass()
        anim?.start() // Tween.start halts it where it is
        anim = null
    }

    fun deactivate() {
        setActive(false)
    }

    fun activate() {
        setActive(true)
    }

    private var selectable = true

    var fillColour: Color2 = ThemePresets.PresetWhite7
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    private val inactiveColour: Color2 = ThemePresets.PresetWhite7
    private val activeColour: Color2 = ThemePresets.PresetMoss2

    private fun setActive(value: Boolean) {
        active = value
        animateFillColour(if (active) activeColour else inactiveColour)
    }

    private fun animateFillColour(targetColour: Color2) {
        anim?.start() // Tween.start halts it where it is
        // Captured before the new tween starts, so a change made mid-animation begins from the
        // colour currently shown.
        val fromColour = fillColour

        anim = tween({
            updateFillColour(fromColour, targetColour, it)
        }, 1f, 0f, 0.2f)
    }

    private fun updateFillColour(start: Color2, end: Color2, t: Float) {
        val newColor = Color2.interpolate(start, end, t)
        fillColour = newColor
    }

    /**
     * Empty when the segment has no stem.
     */
    override val value: String
        get() = stem?.stemData?.getString(ComponentRegistry.VALUE) ?: ""

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Middle segments use a plain rectangle. Only end segments get rounded corners, and
        // whether the segment is first picks the corner pattern.
        if (first || last) {
            graphics.drawRoundedRectCorners(
                rect,
                fillColour,
                floatArrayOf(if (first) 0f else 1f, if (first) 1f else 0f)
            )
        } else {
            graphics.fillRect(rect, fillColour)
        }
    }

}
