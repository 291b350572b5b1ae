/*
 * A switcher card that paints its own gradient background and, when first attached, adds a status
 * bar cover with the same gradient. Each draw fills the band from rectBoundsTop down to
 * rectBoundsHeight and then clips later drawing to that band.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/**
 * SwitcherCard with its own themed background and status bar cover.
 */
class RacingStatusBarPage(
    context: Context,
    private val improvedRacingEnabled: Boolean
) : SwitcherCard(context, improvedRacingEnabled) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        statusBarCover = RacingStatusBarCover(context)
        addChild(statusBarCover)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // The fourth argument is rectBoundsHeight minus rectBoundsTop, so a top of 20 with 300
        // gives 280 and the band ends at 300.
        rect.setScaledBounds(
            0f,
            rectBoundsTop,
            rect.width(),
            rectBoundsHeight - rectBoundsTop
        )
        graphics.fillGradientCornerRect(rect,
            ThemePresets.PresetBlueGreyDeep0,
            ThemePresets.PresetKhaki0,
            colourLocation,
            cornerRadiusArray
        )

        // Clip further drawing to the filled rectangle.
        graphics.clipRect(rect)
    }
}
