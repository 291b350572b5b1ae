/*
 * Draws a 110 by 110 sage oval with a StatusBadge child centred inside it. Sizing, transparency,
 * adding the child and centring it all happen once, on first attach. The oval is painted on every
 * draw pass.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Circular container that centres a [StatusBadge].
 */
class AnimatedBadge(context: Context) : ComponentView(context) {

    val badge = StatusBadge(context)

    override fun onFirstAttach() {
        setHeight(110.0f)
        setWidth(110.0f)
        markTransparent()
        addChild(badge)

        alignment.centerHorizontally(this, badge)
        alignment.centerVertically(this, badge)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The oval fills the view's whole rect, so its size follows the 110 by 110 set on attach.
        graphics.drawOval(rect, ThemePresets.PresetSage1)
    }
}
