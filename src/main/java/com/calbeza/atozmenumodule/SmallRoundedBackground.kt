/*
 * Draws the same rounded shape and theme colour as RoundedMenuBackground over its whole rect, but
 * passes 3 instead of 5 as the rounding argument.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class SmallRoundedBackground(context: Context) : ComponentView(context) {
    public override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
		// SPORT A TO Z MENU: Small Rounded Background
		shapeCanvas.drawRoundedRect(currentRect, ThemePresets.PresetEmerald2, 3.0f)
	}
}
