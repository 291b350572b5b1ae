/*
 * Builds a 45 by 55 button from a chevron background and a dot icon, and centres both of them. Its
 * two colour properties only pass new values on to those children, and each child redraws itself.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import app.theme.ThemePresets

class MenuButton(context: Context) : ComponentView(context) {

    var burgerColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            field = value
            burger.colour = value
        }

    var bgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            field = value
            arrow.bgColour = value
        }

    private var arrow = ChevronView(context)
    private var burger = BurgerIcon(context)

    override fun onFirstAttach() {
        markTransparent()
        width = 45f
        height = 55f

        addChild(arrow)
        addChild(burger)
    }

    /**
     * Centres each child from its own size. For example, the 19 by 31 chevron lands at x 13, y 12,
     * and the 3 by 13 icon lands at x 21, y 21.
     */
    override fun onChildrenUpdate() {
        arrow.y = height / 2f - arrow.height / 2f
        arrow.x = width / 2f - arrow.width / 2f

        burger.y = height / 2f - burger.height / 2f
        burger.x = width / 2f - burger.width / 2f
    }
}
