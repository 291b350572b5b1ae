package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween

/**
 * Covers the status bar over the A to Z menu with the menu's colour while a sport's header image
 * is shown. It stays out of layout and always spans the width and the top inset of the screen.
 */
class StatusBarCoverView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        includeInLayout = false
        alpha = 0.0f
        setUserInteractionEnabled(false)
        UiState.registerObserver(this) { metrics ->
            width = metrics.width
            height = metrics.insetTop
        }
    }

    /** Fades the cover in or out. */
    fun animateShown(shown: Boolean) {
        createTween({ alpha = it }, { alpha }, { if (shown) 1.0f else 0.0f }, 0.2f, Easing.easeInOutFunction)
    }

    /** Shows or hides the cover at once. */
    fun applyShown(shown: Boolean) {
        alpha = if (shown) 1.0f else 0.0f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetSage1)
    }
}
