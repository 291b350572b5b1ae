/*
 * Draws a small, translucent white rounded badge whose width follows its bold, white, centred
 * text. onChildrenUpdate measures the label's text in pixels, divides by density and adds 5 units
 * of padding. A null text measures as empty.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

internal class LiveBadgeItem : SimpleView {

    constructor(context: Context) : super(context)

    constructor(context: Context, variant: Int) : super(context)

    override fun onFirstAttach() {
        markTransparent()
        height = 15f
        autosizeToTextWidth = true
        // The first commit's badgeFormat: bold white, as boldCenteredStyle was before Clear all took a dark colour.
        textFormat = TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetWhite, Gravity.center)
        unsubscribe("live", ModuleId.MembersMenuModule)

        super.onFirstAttach()
    }

    override fun onChildrenUpdate() {
        // For example, text measuring 60 px at density 2 gives 30 + 5 = 35 units.
        width = ComponentView.divideByDensity(label.paint.measureText(text ?: "")) + 5f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite0Fourth, 2f)
    }
}
