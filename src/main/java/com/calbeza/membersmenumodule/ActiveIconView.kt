/*
 * Fixed 28 by 28 view with a transparent background that draws one filled oval in the dark grey
 * preset; with equal sides the oval is a circle.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class ActiveIconView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        width = 28f
        height = 28f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(
            rect,
            ThemePresets.PresetGreyDark0
        )
    }

}
