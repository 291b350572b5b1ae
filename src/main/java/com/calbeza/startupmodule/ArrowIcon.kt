/*
 * Draws a white line icon in a fixed 33 by 34 box. Two 3-wide strokes meet at (17, 25) to form the
 * head, and a third rises from there to the top edge. A 4-wide line spans the full width at y =
 * 33.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/** Draws a downward arrow standing on a horizontal line. */
internal class ArrowIcon(context: Context) : ComponentView(context) {

    /**
     * The drawing coordinates assume this box, so the size and the points must change together.
     */
    override fun onFirstAttach() {
        width = 33f
        height = 34f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        //--- arrow head
        graphics.drawStrokeLine(
            ThemePresets.PresetWhite,
            3f,
            Point2(6f, 15f),
            Point2(17f, 25f)
        )

        graphics.drawStrokeLine(
            ThemePresets.PresetWhite,
            3f,
            Point2(17f, 25f),
            Point2(27f, 15f)
        )

        //--- arrow shaft
        graphics.drawStrokeLine(
            ThemePresets.PresetWhite,
            3f,
            Point2(17f, 23f),
            Point2(17f, 0f)
        )

        //--- bottom line
        graphics.drawStrokeLine(
            ThemePresets.PresetWhite,
            4f,
            Point2(0f, 33f),
            Point2(33f, 33f)
        )
    }
}
