package services

import android.graphics.Bitmap

/**
 * Loads an image from a URL, scaled down to fit [maxSize] pixels on each side; null when it can't.
 */
interface ImageLoader {
    suspend fun load(url: String, maxSize: Int): Bitmap?
}
