/*
 * Draws a filled oval in the PresetMoss2 theme colour. The view starts at 7 by 7, hidden, and left
 * out of layout.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MembersMenuIcon(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        width = 7f
        height = 7f
        visible = false
        includeInLayout = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetMoss2)
    }
}
