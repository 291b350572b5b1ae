/*
 * Draws a transparent divider 8 high. Height and transparency are set once on first attach, and
 * each draw fills the whole rect with a two-stop gradient.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import app.theme.ThemePresets

/**
 * Transparent divider drawn as a rounded horizontal gradient.
 */
internal class SeparatorView(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        setHeight(8F)
        markTransparent()
    }

    override fun onDrawGraphics(rect: com.calbeza.gen6.ui.ScaledRect, g: com.calbeza.gen6.ui.ShapeCanvas) {
        g.fillHorizontalGradientRoundedRect(rect, ThemePresets.PresetBlack1Bis, ThemePresets.PresetBrown0, floatArrayOf(0f, 1f), 2f)
    }
}
