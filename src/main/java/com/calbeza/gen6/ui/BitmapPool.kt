package com.calbeza.gen6.ui

import android.graphics.Bitmap
import java.util.WeakHashMap

/**
 * Frees the pixel memory of bitmaps that views let go of. A pooled bitmap belongs to a shared
 * cache, so it is kept as it is.
 */
object BitmapPool {
    // Pooled bitmaps let go of by their views, freed together when memory runs low
    private val released = WeakHashMap<Bitmap, Boolean>()

    fun release(bitmap: Bitmap, pooled: Boolean) {
        if (!pooled && !bitmap.isRecycled)
            bitmap.recycle()
        else if (pooled)
            synchronized(released) { released[bitmap] = true }
    }

    fun recycleAll() {
        synchronized(released) {
            released.keys.forEach { if (!it.isRecycled) it.recycle() }
            released.clear()
        }
    }
}
