/*
 * A 20 by 20 check box whose ticked flag drives a centred UnderlineIndicator child and the box's
 * fill and border colours. toggle flips ticked, slides the indicator in or out and assigns the
 * matching colour pair. The fillColor and borderColor setters request a redraw only when the
 * colour actually changes. onDrawGraphics paints an outer bordered rounded rect, then a smaller
 * filled one inside it.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween

class CheckBox(context: Context): ComponentView(context) {

    /**
     * Assigning this directly changes no colour and does not move the indicator, so toggle is the
     * way to keep all three in step.
     */
    var ticked = false
    private var innerRect = ScaledRect()
    private var untickedFillColor: Color2 = ThemePresets.PresetWhite7
    private var tickedFillColor: Color2 = ThemePresets.PresetMoss2
    private var untickedBorderColor: Color2 = ThemePresets.PresetWhite40Alt
    private var tickedBorderColor: Color2 = ThemePresets.PresetMoss2

    private val tick: UnderlineIndicator = UnderlineIndicator(context)

    companion object {
        const val DEFAULT_SIZE: Int = 8
    }

    override fun onFirstAttach() {

        height = 20f
        width = 20f

        tick.color = ThemePresets.PresetDarkNavy0

        addChild(tick)

    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, tick)
        alignment.centerVertically(this, tick)
    }

    fun toggle() {
        ticked = !ticked
        toggleListener?.start()
        if (ticked) {
            tick.slideIn()
            fillColor = tickedFillColor
            borderColor = tickedBorderColor
        } else {
            tick.slideOut()
            fillColor = untickedFillColor
            borderColor = untickedBorderColor
        }
    }

    private var toggleListener: Tween? = null

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // The inner rect is offset by 1 and is 2 smaller on each axis than rect, so the fill sits
        // inside the outer border.
        innerRect.setScaledBounds(
            1f,
            1f,
            rect.width() - 2f,
            rect.height() - 2f
        )

        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetBrown1, borderColor, 1f, 2f)

        graphics.drawRoundedRect(innerRect, fillColor, 2f)

    }

    /**
     * Starts equal to the unticked fill, so the first draw matches ticked being false; borderColor
     * below does the same for the border.
     */
    var fillColor: Color2 = ThemePresets.PresetWhite7
        set(value) {
            if(field != value) {
                field = value
                markGraphicsInvalidated()
            }
        }

    var borderColor: Color2 = ThemePresets.PresetWhite40Alt
        set(value) {
            if(field != value) {
                field = value
                markGraphicsInvalidated()
            }
        }

}
