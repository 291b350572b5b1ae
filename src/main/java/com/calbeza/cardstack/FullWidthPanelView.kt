/*
 * Draws a panel 97 units tall, filled with ThemePresets.PresetBrown1, whose width follows the
 * viewport width reported by UiState. After hideContent unregisters the observer, the width stops
 * changing.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class FullWidthPanelView(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        height = 97f
        UiState.registerObserver(this) { width = it.width }
    }

    fun hideContent() { UiState.unregisterObserver(this) }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetBrown1)
    }
}
