/*
 * Each call to createBackgroundImage returns a new bitmap view of a fixed background image, 252
 * wide by 95 high. The view isn't attached here, so adding it is left to the caller.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView

class UefaBackgroundView(
    context: Context,
) : ComponentView(context) {
    fun createBackgroundImage(): BitmapImageView {
        val bgView =
            BitmapImageView(context).apply {
                name = "lateralswitcher/UEFA-CL-Background.png"
                resize(95f, 252f)
                width = 252f
                height = 95f
            }
        return bgView
    }
}
