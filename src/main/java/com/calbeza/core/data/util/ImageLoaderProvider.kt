/*
 * Contract for producing the ImageLoader from a given ImageLoaderImpl.
 */
package com.calbeza.core.data.util

interface ImageLoaderProvider {
    fun createImageLoader(impl: ImageLoaderImpl): services.ImageLoader
}
