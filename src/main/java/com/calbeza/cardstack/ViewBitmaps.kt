package com.calbeza.cardstack

import android.graphics.Bitmap
import android.graphics.Canvas
import com.calbeza.gen6.ui.ComponentView

/**
 * Draws this view, at its current size, into a new bitmap: the picture a card leaves behind when
 * it is covered or slides away. A view not laid out yet gives a 1 by 1 bitmap.
 */
fun ComponentView.renderToBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(
        ComponentView.scaleValue(width).toInt().coerceAtLeast(1),
        ComponentView.scaleValue(height).toInt().coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    draw(Canvas(bitmap))
    return bitmap
}
