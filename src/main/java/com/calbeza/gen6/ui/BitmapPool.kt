package com.calbeza.gen6.ui

import android.graphics.Bitmap

/**
 * Frees the pixel memory of bitmaps that views let go of. A pooled bitmap belongs to a shared
 * cache, so it is kept as it is.
 */
object BitmapPool {
    fun release(bitmap: Bitmap, pooled: Boolean) {
        if (!pooled && !bitmap.isRecycled)
            bitmap.recycle()
    }
}
