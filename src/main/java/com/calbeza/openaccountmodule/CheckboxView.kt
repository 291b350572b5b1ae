/*
 * Draws a round checkbox from two bordered circles: an outer one always, and a smaller inset inner
 * one only while itemSelected is true. The public color and width setters, and the private
 * inner-border setter, mark graphics invalidated only when the value actually changes, so
 * assigning the same value again causes no redraw. applySelectedState switches the flag, the three
 * colors and the border width together. resetColors moves the fill and outer border to the default
 * preset pair.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class CheckboxView(context: Context) : ComponentView(context) {

    private var bounds = ScaledRect()

    var borderColor : Color2 = ThemePresets.PresetWhite40Alt
        set(value) {
            if (field != value) { field = value; markGraphicsInvalidated() }
        }

    var borderWidth : Float = 1f
        set(value) {
            if (field != value) { field = value; markGraphicsInvalidated() }
        }

    private val unselectedFill: Color2 = ThemePresets.PresetWhite7
    private val selectedFill: Color2 = ThemePresets.PresetMoss2
    private val defaultFill: Color2 = ThemePresets.PresetBrown1

    private val unselectedBorder: Color2 = ThemePresets.PresetWhite40Alt
    private val selectedBorder: Color2 = ThemePresets.PresetMoss2
    private val defaultBorder: Color2 = ThemePresets.PresetRust1

    private val unselectedInnerBorder: Color2 = ThemePresets.PresetWhite7
    private val selectedInnerBorder: Color2 = ThemePresets.PresetMoss2

    var fillColor : Color2 = ThemePresets.PresetWhite7
        set(value) {
            if (field != value) { field = value; markGraphicsInvalidated() }
        }

    private var innerBorderColor : Color2 = ThemePresets.PresetWhite40Alt
        set(value) {
            if (field != value) { field = value; markGraphicsInvalidated() }
        }

    /**
     * Assigning this alone does not mark graphics invalidated; applySelectedState gets its redraw
     * from the color and width setters it calls next.
     */
    var itemSelected = false

    override fun onFirstAttach() {
        height = 22f
        width = 22f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        val padding = 8

        // With the 22 by 22 size set on first attach, this passes 4, 4, 14, 14, so the inner
        // circle sits 4 in from each edge of the outer one.
        bounds.setScaledBounds(4f, 4f, width - padding, height - padding)

        // The outer circle always fills with unselectedFill, so fillColor is visible only in the
        // inner circle.
        graphics.drawBorderedCircle(rect, unselectedFill, borderColor, borderWidth)

        if (itemSelected) { graphics.drawBorderedCircle(bounds, fillColor, innerBorderColor, borderWidth) }
    }

    /**
     * innerBorderColor and borderWidth keep their current values here.
     */
    fun resetColors() {
        fillColor = defaultFill
        borderColor = defaultBorder
    }

    fun applySelectedState(selected: Boolean) {

        itemSelected  = selected

        if (selected) {
            fillColor = selectedFill
            borderColor = selectedBorder
            innerBorderColor = selectedInnerBorder
            borderWidth = 2f

        } else {
            fillColor = unselectedFill
            borderColor = unselectedBorder
            innerBorderColor = unselectedInnerBorder
            borderWidth = 1f
        }
    }
}
