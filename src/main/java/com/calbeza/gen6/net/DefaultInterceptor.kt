package com.calbeza.gen6.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The network interceptor in place until the app sets its own: it passes the request on unchanged.
 */
class DefaultInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
