/*
 * Centres a translucent background shape and a dot indicator inside a 45 by 45 transparent box,
 * passing colour and alpha settings to the child that draws them.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView

class BurgerMenuView(context: Context) : ComponentView(context) {
    private val backgroundView = BackgroundView(context)
    private val burgerIcon = DotIndicator(context)
    
    var burgerColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            field = value
            burgerIcon.colour = value
        }
    
    var bgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            field = value
            backgroundView.bgColour = value
        }
        
    /**
     * Unlike the colour properties, every assignment is forwarded, even when the value is
     * unchanged.
     */
    var bgAlpha: Float = 0.4f
        set(value) {
            backgroundView.alpha = value
            field = value
        }

    override fun onFirstAttach() {
        markTransparent()
        width = 45f
        height = 45f
        
        addChild(backgroundView)
        addChild(burgerIcon)
    }
    
    override fun onChildrenUpdate() {
        // With the background at 19 by 31 inside 45 by 45, this gives y = 22.5 - 15.5 = 7 and x =
        // 22.5 - 9.5 = 13.
        backgroundView.y = (height / 2) - (backgroundView.height / 2)
        backgroundView.x = (width / 2) - (backgroundView.width / 2)
        burgerIcon.y = (height / 2) - (burgerIcon.height / 2)
        burgerIcon.x = (width / 2) - (burgerIcon.width / 2)
    }
}
