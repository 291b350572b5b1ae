/*
 * A full-width, fixed 45-unit-high caption button for the main module, drawn as a rounded bordered
 * rectangle.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

internal class ContinueButton(context: Context) : SimpleView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        unsubscribe("continue", ModuleId.MainModule)
        textFormat = TextStyles.exposeCaptionStyle()
        percentWidth = 1f
        height = 45f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val bg = ThemePresets.PresetCoral2
        // The same coral preset is passed for both fill and border, followed by the numeric
        // arguments 1f and 2f.
        graphics.drawRoundedBorderedRect(rect, bg, ThemePresets.PresetCoral2, 1f, 2f)
    }
}
