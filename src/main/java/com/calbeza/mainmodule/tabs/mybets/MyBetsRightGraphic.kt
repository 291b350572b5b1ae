/*
 * Fills its whole drawing rectangle with the PresetPine3 theme color, with no children or layout
 * of its own.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class MyBetsRightGraphic(context: Context) : ComponentView(context) {
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetPine3)
    }
}
