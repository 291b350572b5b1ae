/*
 * Draws a see-through text link, 35 high, in bold 12-point text that sizes itself to the text,
 * with a rounded bordered rectangle behind it.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import app.theme.ThemePresets
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

internal class MembersMenuLinkItem(context: Context) : SimpleView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        markTransparent()
        autosizeToTextWidth = true
        height = 35f
        textFormat = TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetSlate5, Gravity.center)

        unsubscribe("ipofferlink", ModuleId.MembersMenuModule)
    }

    override fun onChildrenUpdate() {
        // Adds to the current width rather than setting it: text 80 wide adds 100 and text 150
        // wide adds 30.
        width += getTextStyle().width.let {
            if (it > 100) 30f else 100f
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.apply {
            drawRoundedBorderedRect(rect, ThemePresets.PresetBrown1, ThemePresets.PresetSlate5, 1F, 2F)
        }
    }
}
