/*
 * Fills its whole drawing rect with one theme color and adds no children, so only its size sets
 * how it looks.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MembersMenuSeparatorView(context: Context) : ComponentView(context) {

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetMoss2)
    }
}
