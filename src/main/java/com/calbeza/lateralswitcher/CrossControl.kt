/*
 * Draws a 45-by-45 transparent control with a colour swatch and a square both centred in it, and
 * fades the swatch between 0.4 and full opacity over a quarter second. The two colour properties
 * forward each new value to their child view.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.createTween

class CrossControl(context: Context) : ComponentView(context) {

    /**
     * The initial value goes straight into the backing field, so the swatch only receives a colour
     * when a different value is later assigned.
     */
    var crossBgColour = ThemePresets.PresetWhite
        set(value) {
            if (field != value) {
                crossBgView.bgColor = value
                field = value
            }
        }

    var crossColour = ThemePresets.PresetWhite55
        set(value) {
            if (field != value) {
                crossView.colour = value
                field = value
            }
        }

    private var crossBgView = ColourSwatchView(context)
    private var crossView = ColourSquare(context)

    fun playShowAnimation() {
        val fadeDuration = 0.25F
        // Tween drives swatch alpha from 0.4 up to 1, starting from the resting alpha set in
        // onFirstAttach.
        val showTween = createTween({ crossBgView.alpha = it }, { 0.4f }, { 1f })
        AnimationGroup(seconds = fadeDuration, list = arrayOf(showTween))
    }

    fun playHideAnimation() {
        val fadeDuration = 0.25F
        val hideTween = createTween({ crossBgView.alpha = it }, { 1f }, { 0.4f })
        AnimationGroup(seconds = fadeDuration, list = arrayOf(hideTween))
    }

    override fun onFirstAttach() {
        markTransparent()
        width = 45f
        height = 45f

        // Resting alpha; the hide tween returns the swatch to this same value.
        crossBgView.alpha = 0.4f
        addChild(crossBgView)
        addChild(crossView)
    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, crossBgView)
        alignment.centerVertically(this, crossBgView)

        alignment.centerHorizontally(this, crossView)
        alignment.centerVertically(this, crossView)
    }
}
