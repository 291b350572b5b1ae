/*
 * Paints a top-to-bottom gradient whose colour pair and stops depend on
 * HeaderModule.isRegulatoryImageEnabled(). A child overlay kept at the same size sits on top, and
 * fadeIn and fadeOut tween its alpha over 0.3 seconds. The overlay colour is picked once at first
 * attach from the logged-in state. updateVisibility shows or hides the overlay by the same flag,
 * snaps it fully opaque if a fade-in was the last started, and asks for a redraw.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.tween
import app.theme.ThemePresets

class FadingGradientView(context: Context) : ComponentView(context) {

    private var loggedInStartColor: Color2 = ThemePresets.PresetTeal1

    private var loggedInEndColor: Color2 = ThemePresets.PresetSlateBlue4

    private var loggedOutStartColor: Color2 = ThemePresets.PresetSeafoam1

    private var loggedOutEndColor: Color2 = ThemePresets.PresetSlateBlue4

    private var animating = false

    /**
     * Added as a child in onFirstAttach, starting with alpha 0.
     */
    private var overlay = ComponentView(context)

    var currentColor: Color2 = ThemePresets.PresetSteel3

    var targetColor: Color2 = ThemePresets.PresetSteel3

    private var _height = 0f

    override var height: Float
        get() = _height
        set(value) {
            // An unchanged value returns early, so each new size is pushed once to the base view
            // and to the overlay.
            if (_height == value) return
            _height = value
            super.height = value
            overlay.setHeight(_height)
        }

    private var _width = 0f

    override var width: Float
        get() = _width
        set(value) {
            if (_width == value) return
            _width = value
            super.width = value
            overlay.setWidth(_width)
        }

    override fun onFirstAttach() {
        overlay.setPercentWidth(1f)
        overlay.setHeight(height)
        // The colour is fixed here, so a later login or logout does not recolour the overlay.
        if (GlobalState.getLazyHandlerTwo().isLoggedIn) {
            overlay.backgroundColor = ThemePresets.PresetRose0
        } else {
            overlay.backgroundColor = ThemePresets.PresetCharcoal0
        }
        overlay.setAlpha(0f)
        addChild(overlay)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (HeaderModule.isRegulatoryImageEnabled()) {
            graphics.fillTopToBottomGradient(
                rect,
                loggedInStartColor,
                loggedInEndColor,
                floatArrayOf(0f, 1f),
                0f
            )
        } else {
            graphics.fillTopToBottomGradient(
                rect,
                loggedOutStartColor,
                loggedOutEndColor,
                floatArrayOf(0.5f, 1f),
                0f
            )
        }
    }


    private fun _onFadeOutValue(value: Float) {
        overlay.setAlpha(value)
    }

    fun fadeOut() {
        // animating records which fade was started last, and updateVisibility reads it.
        animating = false
        tween(
            set = ::_onFadeOutValue,
            from = 1f,
            to = 0f,
            duration = 0.3f,
            ease = Easing.easeInFunction
        )
    }

    private fun _onFadeInValue(value: Float) {
        overlay.setAlpha(value)
    }

    fun fadeIn() {
        animating = true
        tween(
            set = ::_onFadeInValue,
            from = 0f,
            to = 1f,
            duration = 0.3f,
            ease = Easing.easeInFunction
        )
    }

    fun updateVisibility() {
        if (HeaderModule.isRegulatoryImageEnabled()) {
            overlay.setVisible(true)
            // After a fade-in, the alpha is set straight to 1 instead of waiting for the tween.
            if (animating) {
                overlay.setAlpha(1f)
            }
        } else {
            overlay.setVisible(false)
        }
        // A redraw is needed because onDrawGraphics picks its gradient from the same flag.
        markGraphicsInvalidated()
    }

}
