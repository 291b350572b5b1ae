package com.calbeza.di

import android.content.Context
import com.calbeza.core.network.AshesInterceptorQualifier
import com.calbeza.sportsbook.App
import okhttp3.Interceptor

/**
 * Provides the AshesInterceptor held by [App].
 *
 * Throws a clear error if the interceptor has not been set up yet.
 */
object AshesInterceptorModule {
    @AshesInterceptorQualifier
    fun provideAshesInterceptor(context: Context): Interceptor {
        // The application context must be App, or the cast throws. A null interceptor fails fast
        // here rather than later inside a network call.
        val interceptor = (context.applicationContext as App).interceptor
            ?: error("AshesInterceptor not initialized! Ensure Ashes interceptor is set up before super.onCreate()")
        return interceptor
    }
}
