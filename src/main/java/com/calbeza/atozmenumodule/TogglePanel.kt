/*
 * Draws a dark navy bar across the full screen width whose height tracks the top inset, and leaves
 * it out of layout. setTransparent hides it at once and shows it either at once or with a fade,
 * depending on transparentMode.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

internal class TogglePanel(context: Context) : ComponentView(context) {
    // When set, the panel fades back in instead of reappearing at once
    private var transparentMode = false

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth
        // The height is reset on every UI state change, so the bar always matches the current top
        // inset.
        UiState.registerObserver(this) { height = it.insetTop }
        includeInLayout = false
    }

    override fun onDrawGraphics(rect: ScaledRect, g: ShapeCanvas) {
        g.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    fun isTransparentMode(): Boolean = transparentMode
    fun setTransparentMode(v: Boolean) { transparentMode = v }

    fun setTransparent(transparent: Boolean) {
        if (transparent) alpha = 0f
        else if (transparentMode) createTween({ alpha = it }, { 0f }, { 1f }, 0.2f)
        else alpha = 1f
    }
}
