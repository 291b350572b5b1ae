/*
 * Shows one flag bitmap chosen by flagCode, reapplying image, visibility and size on the next
 * layout only after the code changes; opacity 1 gives a 10×10 flag, any other value an 8×8 one
 * with that alpha and y pinned to 1.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView

internal class FlagIcon(context: Context, val opacity: Float) : ComponentView(context) {
    var flagView = BitmapImageView(context)
    /**
     * Starts true so the first layout pass applies size and image even if flagCode is never
     * assigned.
     */
    var dirty = true

    var flagCode: String = ""
        set(value) {
            if(value != field) {
                field = value
                dirty = true
                requestChildUpdate()
            }
        }

    override fun onLayoutChildren() {

        if(dirty) {

            dirty = false

            flagView.setVisible(flagCode != "")

            // Full-opacity flags are drawn larger than dimmed ones
            if (opacity == 1f) {
                width = 10f
                height = 10f
                flagView.name = "lateralswitcher/flags/${flagCode}.png"
                flagView.resize(10f, 10f)
            } else {
                width = 8f
                height = 8f
                flagView.name = "lateralswitcher/flags/${flagCode}.png"
                flagView.resize(8f, 8f)
                // Alpha is assigned only in this branch, so a full-opacity icon keeps whatever
                // alpha it already had.
                alpha = opacity
            }

        }
    }

    // Dimmed flags are pinned to a fixed vertical offset
    override fun setY(y: Float) {
        super.setY(if(opacity != 1f) 1f else y)
    }

    override fun onFirstAttach() {
        addChild(flagView)
    }
}
