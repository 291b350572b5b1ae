/*
 * Fills its whole rect with PresetWhite0Fourth and sets no size of its own, so FourColumnPanel
 * gives it 122 by 20 at 15% alpha.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class SubtitleLabel(context: Context) : ComponentView(context) {
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite0Fourth)
    }
}
