package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

// ── DimmedBannerView ── a 60-high view shown at 25% opacity that draws
//   a rounded rectangle with a 5.0 corner radius.

class DimmedBannerView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        setHeight(60.0f)
        setPercentWidth(ScreenMetrics.percentWidth())
        // The alpha applies to the whole view, so the drawn rectangle also appears at 25% opacity.
        setAlpha(0.25f)
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The rectangle fills the view bounds with a 5.0 corner radius.
        graphics.drawRoundedRect(rect, ThemePresets.PresetZinc0, 5.0f)
    }
}
