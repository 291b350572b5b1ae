package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * A plain surface filled with one colour (0xRRGGBB), such as the overlay that darkens a card's
 * snapshot.
 */
class BackgroundCard(context: Context, rgb: Int) : ComponentView(context) {
    private val colour = Color2(rgb)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, colour)
    }
}
