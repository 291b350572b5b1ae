package com.calbeza.di

import session.AppSession
import com.calbeza.geolocationmodule.GeolocationService

/**
 * Provides the GeolocationService instance for DI.
 */
object GeolocationModule {

    /**
     * Returns the shared GeolocationService instance, exposed through the AppSession type.
     */
    fun getGeolocationService(): AppSession = GeolocationService.instance
}
