/*
 * Builds a fixed 290 by 190 overlay of three swoosh layers that stays out of layout and ignores
 * touches. Whenever viewport metrics arrive it is pinned to the right edge, below the header. Each
 * colour property forwards its value to one matching layer.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.lateralswitcher.LateralSwitcher2
import app.theme.ThemePresets

class SpecialEventPanel(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        this.width = 290f
        this.height = 190f
        this.setIncludeInLayout(false)
        // Example: with a viewport width of 1080, x becomes 1080 - 290 = 790, and y follows
        // LateralSwitcher2.headerOffset.
        UiState.registerObserver(this) { it.alignToAnchor(this) }
            // The layers are added in the order three, two, one.
            this.addChild(swooshLayerThree)
        this.addChild(swooshLayerTwo)
        this.addChild(swooshLayerOne)
        this.setUserInteractionEnabled(false)
    }

    /**
     * The layers are created at construction, so a colour set before attach still reaches its
     * layer.
     */
    var colourOne: Color2 = ThemePresets.PresetBrown1
        set(value) {
            swooshLayerOne.colour = value
            field = value
        }

    var colourTwo: Color2 = ThemePresets.PresetBrown1
        set(value) {
            swooshLayerTwo.colour = value
            field = value
        }

    var colourThree: Color2 = ThemePresets.PresetBrown1
        set(value) {
            swooshLayerThree.colour = value
            field = value
        }

    private val swooshLayerThree = SwooshLayerThree(context)
    private val swooshLayerTwo = SwooshLayerTwo(context)
    private val swooshLayerOne = SwooshLayerOne(context)

    private companion object {
        fun ViewportMetrics.alignToAnchor(panel: SpecialEventPanel) {
            panel.x = (this.width - panel.width).toFloat()
            panel.y = LateralSwitcher2.headerOffset
        }
    }
}
