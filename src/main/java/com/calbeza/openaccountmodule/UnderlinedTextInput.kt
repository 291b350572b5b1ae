/*
 * Wraps a full-width text field in a transparent container and paints a coloured strip along the
 * container's bottom edge. The text field is created on first attach and released when the view is
 * removed and has no superview. setUnderlineColor starts a tween whose frames interpolate from the
 * colour shown at the time of the call to the target, and each frame with a different colour
 * triggers a redraw.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.tween
import app.theme.ThemePresets

/**
 * Input view holding a text field, with a single 2px underline drawn along its bottom edge.
 * The underline colour animates when changed through [setUnderlineColor].
 */
open class UnderlinedTextInput(context: Context) : LayoutView(context)
{

    private val underlineWidth = 2f

    val inactiveColor = ThemePresets.PresetWhite7
    val activeColor = ThemePresets.PresetMoss2
    val invalidColor = ThemePresets.PresetRust1

    val bottomLineRect = ScaledRect()

    var textInput : TextFieldView? = null

    private var underlineColour: Color2 = ThemePresets.PresetWhite7

    private var underlineAnim: Tween? = null

    // -- Lifecycle

    override fun onFirstAttach() {
        markTransparent()

        textInput = TextFieldView(context).also { ti ->
            ti.caretColor = ThemePresets.PresetWhite
            ti.percentWidth = ScreenMetrics.fullPercentWidth()
            // Keeps a height set before attach, otherwise 18, and the container likewise defaults
            // to 35.
            ti.height = if(ti.height > 0f) ti.height else 18f
            addChild(ti)
        }

        height = if(height > 0f) height else 35f
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // With a height of 35 the strip covers the bottom two units, from 33 to 35, across the
        // full width.
        bottomLineRect.setScaledBounds(rect.left, rect.height() - underlineWidth, rect.width(), underlineWidth)
        graphics.fillRect(bottomLineRect, underlineColour)
    }

    final override fun onRemoved() {
        // Cleanup runs only once the view has no superview. It clears the delegate and drops the
        // text field.
        if(superview == null) {
            textInput?.delegate = null
            textInput?.onLayoutPass()
            textInput = null
        }
    }

    // -- Functions

    open fun setUnderlineColor(newColor: Color2){
        underlineAnim?.start() // Tween.start halts it where it is
        val startColor = underlineColour
        underlineAnim = tween({
            updateUnderlineColour(startColor, newColor, it)
        }, 1f, 0f, 0.3f)
    }

    // -- Class Functions

    private fun updateUnderlineColour(start: Color2, end: Color2, t: Float) {
        val newColor = Color2.interpolate(start, end, t)
        setUnderlineColour(newColor)
    }

    private fun setUnderlineColour(c: Color2) {
        // Skipping equal colours avoids a redraw on tween frames that leave the colour unchanged.
        if (underlineColour != c) {
            underlineColour = c
            markGraphicsInvalidated()
        }
    }

}
