/*
 * A transparent component, kept out of layout, fills a top-to-bottom gradient from topColor to
 * bottomColor inside its own gradientRect rather than the rect handed to onDrawGraphics. The first
 * attach registers a viewport observer, owned by the bar, that sets the bar's height to the top
 * inset and stretches the rect over the whole viewport. Each new gradientTarget registers a
 * further observer that sets the rect's height to that target. Every colour or target change
 * invalidates graphics, so the next draw uses the new values.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

// Draws a vertical two-colour gradient sized from the viewport metrics.

class GradientBar(context: Context) : ComponentView(context) {

    companion object {
        /**
         * Stops at 0 and 1 put the two colours exactly at the rect's top and bottom edges.
         */
        private val GRADIENT_POSITIONS = floatArrayOf(0f, 1f)
    }

    /**
     * Starts empty and is sized only by observer callbacks, so nothing shows until UiState
     * delivers metrics.
     */
    private val gradientRect = ScaledRect(0f, 0f, 0f, 0f)

    var gradientTarget = 0f
        set(value) {
            // An equal value returns early, so repeating an assignment registers no extra
            // observer; each distinct value registers its own observer that captures that value.
            if (field == value) return
            field = value
            // For example, a target of 120 on a 1080-wide viewport gives a rect of 0, 0, 1080,
            // 120.
            UiState.registerObserver { applyGradientRect(this, value, it) }
            markGraphicsInvalidated()
        }

    var topColor: Color2 = ThemePresets.PresetSteel3
        set(value) {
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    var bottomColor: Color2 = ThemePresets.PresetSteel3
        set(value) {
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.fullPercent)
        // This observer is registered with the bar as owner, which lets startGradientAnimation
        // remove it later.
        UiState.registerObserver(this) { applyFullSize(this, it) }
        includeInLayout = false
        markTransparent()
    }

    /**
     * Only stops the viewport observer set up in onFirstAttach; later viewport changes no longer
     * resize the bar.
     */
    fun startGradientAnimation() { UiState.unregisterObserver(this) }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillTopToBottomGradient(gradientRect, topColor, bottomColor, GRADIENT_POSITIONS, 0f)
    }

    private fun applySizeAndHeight(bar: GradientBar, metrics: ViewportMetrics) {
        // The bar is only as tall as the top inset, while the gradient rect spans the full
        // viewport height, so the colours are spread over that whole height.
        bar.setHeight(metrics.insetTop)
        bar.gradientRect.setScaledBounds(0f, 0f, metrics.width, metrics.height)
        bar.markGraphicsInvalidated()
    }

    /**
     * No invalidation happens here; the gradientTarget setter invalidates right after registering
     * the observer.
     */
    private fun setGradientRect(bar: GradientBar, target: Float, metrics: ViewportMetrics) {
        bar.gradientRect.setScaledBounds(0f, 0f, metrics.width, target)
    }

    private fun applyFullSize(bar: GradientBar, metrics: ViewportMetrics) = applySizeAndHeight(bar, metrics)

    private fun applyGradientRect(bar: GradientBar, target: Float, metrics: ViewportMetrics) = setGradientRect(bar, target, metrics)
}
