/*
 * Fills the status bar cover with the racing page's blue-grey to khaki gradient.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/** Status bar cover drawn with the racing page's gradient */
internal class RacingStatusBarCover(context: Context) : SwitcherCard.StatusBarCover(context) {
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // Fills drawingRect with the base cover's colourLocation and corners.
        graphics.fillGradientCornerRect(drawingRect,
            ThemePresets.PresetBlueGreyDeep0,
            ThemePresets.PresetKhaki0,
            colourLocation,
            corners
        )
    }
}
