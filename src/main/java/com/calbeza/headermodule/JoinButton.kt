/*
 * A fixed 58 by 24 header button that shows a bold 12-point centred label subscribed to the "join"
 * text. The subscribed text passes through unchanged. The label sits over a bordered rounded
 * rectangle that the button draws itself in onDrawGraphics.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class JoinButton(context: Context) : LayoutView(context) {
    internal val label =
        TabButtonView(context)

    /**
     * Size, layout and label are set once on first attach rather than in the constructor.
     */
    override fun onFirstAttach() {
        height = 24f
        width = 58f

        layout = horizontalFill()

        label.subscribe("join", ModuleId.HeaderModule) { it }
        label.textFormat = TextStyle(
            font = FontCache.DefaultBold(12f),
            color = ThemePresets.PresetCarbon0,
            alignment = Gravity.center
        )
        addChild(label)

        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val fillColour = ThemePresets.PresetBrown1
        val strokeColour = ThemePresets.PresetDeepBlue0
        graphics.drawRoundedBorderedRect(rect, fillColour, strokeColour, 1f, 3f)
    }
}
