/*
 * A transparent view that fills its bounds with ThemePresets.PresetWhite10, and its visibility
 * follows menuOpen. Width and height changes invalidate the graphics so that the fill is redrawn
 * at the new size.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Menu background that is only visible while the menu is open.
 */
class SwitcherMenu(context: Context) : ComponentView(context) {


    var menuOpen: Boolean = false
        set(value) {
            // Setting the same value returns early, so setVisible runs only on a real change.
            if (field == value) return
            field = value
            setVisible(value)
        }

    override fun onFirstAttach() {
        markTransparent()
    }

    /**
     * This fills the rect passed in rather than a stored shape, so it covers whatever bounds the
     * view is drawn with.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite10)
    }


    override var height: Float
        get() = super.height
        set(value) {
            // An unchanged height skips the redraw.
            if (super.height == value) return
            super.height = value
            markGraphicsInvalidated()
        }

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width == value) return
            super.width = value
            markGraphicsInvalidated()
        }

}
