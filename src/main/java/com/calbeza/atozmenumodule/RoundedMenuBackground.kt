/*
 * Draws the rounded A-Z menu background by filling its whole rect as a rounded rectangle in one
 * theme colour, with a rounding argument of 5.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class RoundedMenuBackground(context: Context) : ComponentView(context) {
    public override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
		// SPORT A TO Z MENU: Rounded Menu Background
		shapeCanvas.drawRoundedRect(currentRect, ThemePresets.PresetEmerald2, 5.0f)
	}
}
