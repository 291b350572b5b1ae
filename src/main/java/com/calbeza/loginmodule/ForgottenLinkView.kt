/*
 * Draws a 50-high row with a centered text label in the 15-size font and a one-pixel olive line
 * along its top edge. The label calls unsubscribe with the forgotten key when it is built. Each
 * layout pass stretches the label to the row's width and centers it vertically.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * "Forgotten" label with a one-pixel line drawn along the top edge.
 */
class ForgottenLinkView(context: Context) : ComponentView(context) {

    // Centered link text
    private val label = SimpleView(context).apply {
        autosizeToTextHeight = true
        textFormat = (TextStyle(
            FontCache.getSized(15f),
            ThemePresets.PresetCarbon0,
            Gravity.center
        ))
        unsubscribe(FORGOTTEN_KEY, ModuleId.LoginModule)
    }

    private val gradient = Point2(0f, 1f)
    /**
     * Built the first time it is read, which is the first draw, from the view's width at that
     * moment.
     */
    private val endPointLazy = lazy { Point2(width, 1f) }

    override fun onFirstAttach() {
        setHeight(50f)
        addChild(label)
    }

    override fun onChildrenUpdate() {
        label.setWidth(width)
        // Centers the label vertically, so with height 50 and a label 18 high, y = 25 - 9 = 16.
        label.setY(height * 0.5f - label.height * 0.5f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(
            ThemePresets.PresetOliveDrab0,
            1f,
            gradient,
            endPointLazy.value
        )
    }

    companion object {
        private const val FORGOTTEN_KEY = "forgotten"
    }
}
