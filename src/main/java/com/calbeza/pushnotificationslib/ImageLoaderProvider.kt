package com.calbeza.pushnotificationslib

import services.ImageLoader

/**
 * Provides the ImageLoader used to load notification images.
 */
interface ImageLoaderProvider {
    /**
     * DropdownNotification obtains its loader through ImageLoaderBuilder using this interface's
     * class.
     */
    fun getImageLoader(): ImageLoader
}
