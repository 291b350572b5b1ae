/*
 * Draws one bitmap scaled into its bounds, taken from an asset file, raw image bytes, an existing
 * Bitmap or a URL download. Each source sets the view's height and width from the bitmap's pixel
 * size divided by density, so the layout size and naturalHeight/naturalWidth agree. On detach the
 * bitmap goes to BitmapPool unless preserve is set. The reference is kept, so drawing skips a
 * recycled bitmap and reattaching reloads an asset by name.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calbeza.gen6.net.HttpLoader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

open class BitmapImageView(context: Context) : ComponentView(context) {
    private var bitmap: Bitmap? = null
    /**
     * Setting a name reads that asset, so a 300-pixel-high image with scale2 at 3 gives height
     * 100. A missing asset zeroes the size but leaves the previous bitmap in place, and the name
     * is stored either way.
     */
    open var name = ""
        set(name) {
            try {
                val input: InputStream = getResources().getAssets().open(name)
                val decoded = input.use { BitmapFactory.decodeStream(it) }
                bitmap = decoded
                density = scale2
                setHeight(decoded.getHeight() / scale2)
                setWidth(decoded.getWidth() / scale2)
                markGraphicsInvalidated()
            } catch (e: IOException) {
                setHeight(0f)
                setWidth(0f)
                markGraphicsInvalidated()
            }
            field = name
        }
    // pixels of the current bitmap per layout unit
    private var density = scale2
    var preserve = false
    var pool = false
    /**
     * Reading encodes the bitmap as PNG at quality 100, or returns an empty array when there is
     * none. Writing decodes at one pixel per layout unit, and null clears the bitmap but keeps the
     * old size.
     */
    var data: ByteArray?
        get() {
            val outputStream = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            return outputStream.toByteArray()
        }
        set(data) {
            val decoded: Bitmap?
            if (data != null)
                decoded = BitmapFactory.decodeByteArray(data, 0, data.size)
            else
                decoded = null
            bitmap = decoded
            density = 1f
            if (decoded != null) {
                setHeight(decoded.getHeight().toFloat())
                setWidth(decoded.getWidth().toFloat())
            }
            markGraphicsInvalidated()
        }

    fun getImage(): Bitmap? {
        return bitmap
    }

    /**
     * Swaps the bitmap only: size, density and invalidation are left to the caller, as fromBitmap
     * does.
     */
    fun setImage(image: Bitmap?) {
        bitmap = image
    }

    /**
     * Is 0 when no bitmap is set; otherwise it is the pixel size over density, so it stays the
     * image's own size even after setHeight changes the layout.
     */
    val naturalHeight: Float
        get() = bitmap?.let { it.getHeight() / density } ?: 0f
    val naturalWidth: Float
        get() = bitmap?.let { it.getWidth() / density } ?: 0f

    final override fun onDrawGraphics(bounds: ScaledRect, output: ShapeCanvas) {
        val image = bitmap
        // A bitmap freed at a detach is not drawn
        if (image != null && !image.isRecycled)
            output.drawBitmapTinted(image, bounds, DEFAULT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-added after a detach freed its bitmap (containers that swap their children): an asset
        // image is read again
        if (bitmap?.isRecycled == true && name.isNotEmpty()) name = name
    }

    final override fun onDetachedFromWindow() {
        if (!preserve)
            bitmap?.let { BitmapPool.release(it, pool) }
        super.onDetachedFromWindow()
    }

    /**
     * Releases the bitmap even when preserve is set.
     */
    fun recycle() {
        bitmap?.let { BitmapPool.release(it, pool) }
    }

    /**
     * Rescales the bitmap to scaleValue pixels of each size and resets density to scale2 so the
     * natural sizes match the new layout size. Height comes first here, but width comes first in
     * createScaledBitmap.
     */
    fun resize(height: Float, width: Float) {
        bitmap = bitmap?.let { Bitmap.createScaledBitmap(it, scaleValue(width).toInt(), scaleValue(height).toInt(), true) }
        density = scale2
        setHeight(height)
        setWidth(width)
    }

    companion object Factory {
        fun fromBitmap(image: Bitmap, context: Context): BitmapImageView {
            val view = BitmapImageView(context)
            view.setImage(image)
            view.density = scale2
            view.setHeight(image.getHeight() / scale2)
            view.setWidth(image.getWidth() / scale2)
            return view
        }

        /**
         * Returns an empty view at once. When bytes arrive they go through the data setter, and
         * closure then runs with the filled view.
         */
        fun fromUrl(context: Context, url: String, closure: ((BitmapImageView) -> Unit)? = null): BitmapImageView {
            val view = BitmapImageView(context)
            val loader = HttpLoader()
            loader.executeRequest(url, HttpLoader.RequestOptions())
            loader.bytesCallback = { data -> applyData(view, closure, data) }
            return view
        }

        private fun applyData(view: BitmapImageView, closure: ((BitmapImageView) -> Unit)?, data: ByteArray) {
            view.data = data
            closure?.invoke(view)
        }
    }
}
