/*
 * Draws three 1.5-wide strokes in a fixed theme color inside a box that is set to 20 by 14 on
 * first attach. Two strokes meet at (1,7) to form a left-pointing head, and the third is a
 * horizontal shaft along y=7. Each draw stretches the lower stroke and the shaft to the rect it is
 * given.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class ChevronIcon(context: Context): ComponentView(context) {

    //region Variables

    private var firstStart = Point2(9f, 0f)
    private var firstEnd = Point2(1f, 7f)

    private var secondStart = Point2(9f, 0f)
    private var secondEnd = Point2(1f, 7f)

    private var thirdStart = Point2(2f, 7f)
    private var thirdEnd = Point2(0f, 7f)

    //endregion

    //region Public Functions

    override fun onFirstAttach() {
        width = 20f
        height = 14f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // When the rect is 20 by 14, the second stroke runs from (9,14) to (1,7), mirroring the
        // first about y=7, and the shaft runs from (2,7) to (20,7).
        secondStart.y = rect.height()
        thirdEnd.x = rect.width()

        graphics.drawStrokeLine(ThemePresets.PresetWhite40Alt, 1.5f, firstStart, firstEnd)
        graphics.drawStrokeLine(ThemePresets.PresetWhite40Alt, 1.5f, secondStart, secondEnd)
        graphics.drawStrokeLine(ThemePresets.PresetWhite40Alt, 1.5f, thirdStart, thirdEnd)
    }

    //endregion
}
