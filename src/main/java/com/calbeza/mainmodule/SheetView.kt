/*
 * Shows a white panel with 5-unit rounded corners and a fixed height of 600. On first attach it
 * registers a UiState observer that keeps the width tied to the viewport, so a 400-wide viewport
 * gives a 380-wide sheet.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

internal class SheetView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        markTransparent()

        height = 600F

        // Keep the sheet 20 units narrower than the viewport.
        UiState.registerObserver { size ->
            width = size.width - 20
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(
            rect,
            ThemePresets.PresetWhite,
            5F
        )
    }
}
