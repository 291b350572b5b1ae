/*
 * Fills its whole rect with one theme colour and sets no size of its own, acting as the A-Z menu
 * bar's background.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MenuBarBackground(context: Context) : ComponentView(context) {
    public override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
		// SPORT A TO Z MENU: Menu Bar Background
		shapeCanvas.fillRect(currentRect, ThemePresets.PresetWhite0Fourth)
	}
}
