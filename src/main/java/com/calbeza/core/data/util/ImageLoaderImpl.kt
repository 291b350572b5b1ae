/*
 * Downloads an image through the RequestExecutor and decodes it so that neither side exceeds
 * maxSize. Decoding takes two passes: a bounds-only read, then a power-of-two subsampled decode
 * chosen by sampleSize. An exact createScaledBitmap follows when the result still differs from the
 * target. Scale is capped at 1, so images are never enlarged. A blank URL, a network error or a
 * decode exception is logged and yields null.
 */
package com.calbeza.core.data.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import logging.LogLevel
import logging.Logger
import kotlin.math.min

class ImageLoaderImpl(
    private val httpClient: RequestExecutor,
    private val logger: Logger
) : services.ImageLoader {

    override suspend fun load(
        url: String,
        maxSize: Int
    ): Bitmap? {
        if (url.isBlank()) {
            logger.log("Image URL is blank", LogLevel.ERROR)
            return null
        }
        val request = HttpRequest(
            path = "",
            method = HttpMethod.GET,
            overrideUrl = url
        )
        return when (val result: NetworkResult = httpClient.execute(request)) {
            is NetworkResult.Error -> {
                logger.log(
                    "Failed to load image",
                    LogLevel.ERROR,
                    mapOf(
                        "url" to url,
                        "error" to result.errorMessage,
                        "code" to "${result.responseCode}",
                        "data" to "${result.metaData}"
                    )
                )
                null
            }

            is NetworkResult.Success -> {
                try {
                    val raw = result.response

                    val originalBitmap = BitmapFactory.Options().run {
                        inJustDecodeBounds = true
                        // With inJustDecodeBounds set, this call only fills outWidth and outHeight
                        // and does not return a bitmap.
                        BitmapFactory.decodeByteArray(raw, 0, raw.size, this)

                        val w = outWidth
                        val h = outHeight

                        // The smallest of the two side ratios and 1 wins. For example, 4000x2000
                        // with maxSize 1000 gives 0.25.
                        val scale = min(
                            maxSize / w.toFloat(),
                            min(maxSize / h.toFloat(), 1f)
                        )

                        // Continuing the example, scale 0.25 gives a sample of 4, so the decode is
                        // about 1000x500 and no resize is needed. 3000x2000 gives a scale of about
                        // 0.333 and a sample of 2, which decodes to 1500x1000 and is then scaled
                        // to 1000x666.
                        inSampleSize = sampleSize(scale)
                        inJustDecodeBounds = false

                        // If this second decode returns null, the method returns null without
                        // logging.
                        BitmapFactory.decodeByteArray(raw, 0, raw.size, this)?.let { bmp ->
                            val targetW = (w * scale).toInt()
                            val targetH = (h * scale).toInt()

                            if (bmp.width != targetW || bmp.height != targetH) {
                                val resized = Bitmap.createScaledBitmap(bmp, targetW, targetH, true)
                                // The subsampled bitmap is recycled only when a separate scaled
                                // copy has replaced it.
                                bmp.recycle()
                                resized
                            } else {
                                bmp
                            }
                        }
                    }

                    return originalBitmap
                } catch (e: Exception) {
                    logger.log(
                        "Failed to decode image bitmap",
                        LogLevel.ERROR,
                        mapOf(
                            "url" to url,
                            "exception" to (e.message ?: "")
                        )
                    )
                    null
                }
            }
        }
    }

    // Largest power of two that keeps the decoded image at or above the target scale
    private fun sampleSize(scale: Float): Int {
        var sample = 1

        if (scale >= 1f) {
            return sample
        }

        // Doubling stops before the sample exceeds 1/scale, so the decoded image stays at or above
        // the target size. For example, scale 0.3 (1/scale ≈ 3.33) stops at 2.
        while (sample * 2 <= 1f / scale) {
            sample *= 2
        }

        return sample
    }
}
