/*
 * Draws the A-Z menu header background. It sets a fixed height of 55 on first attach and fills its
 * whole rect with one theme colour.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MenuHeaderBackground(context: Context) : ComponentView(context) {
    public override fun onFirstAttach() {
        setHeight(55.0f)
    }

    public override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
		// SPORT A TO Z MENU: Menu Header Background
		shapeCanvas.fillRect(currentRect, ThemePresets.PresetSage1)
	}
}
