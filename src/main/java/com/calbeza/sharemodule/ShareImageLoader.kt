/*
 * Fetches images by URL into BitmapImageView objects and caches them by URL, so repeat requests
 * get the same view instance. Creating a view needs a current activity; without one the callback
 * is never called. Failures call back with null and drop the error text.
 */
package com.calbeza.sharemodule

import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.sportsbook.App
import java.util.HashMap

class ShareImageLoader {

    companion object {
        var imageCache = HashMap<String, BitmapImageView>()

        private fun decodeAndCacheImage(url: String, callback:((BitmapImageView?) -> Unit)?, data:ByteArray) {
            val bitmapImageView = App.currentActivity?.let { BitmapImageView(it) }
            if (bitmapImageView != null) {
                bitmapImageView.data = data
                imageCache[url] = bitmapImageView
                callback?.invoke(bitmapImageView)
            }
        }

        private fun notifyImageFailure(callback: ((BitmapImageView?) -> Unit)?, error: String) {
            callback?.invoke(null)
        }

        /**
         * A cache hit calls back before fetchImage returns; a miss calls back later from
         * HttpLoader.
         */
        fun fetchImage(url: String, callback: (BitmapImageView?) -> Unit) {
            val cached = imageCache[url]
            if (cached != null) {
                callback(cached)
            } else {
                HttpLoader().apply {
                    executeRequest(url, HttpLoader.RequestOptions())
                    bytesCallback = { data -> decodeAndCacheImage(url, callback, data) }
                    errorMessageCallback = { error -> notifyImageFailure(callback, error) }
                }
            }
        }
    }
}
