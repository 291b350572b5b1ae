package com.calbeza.gen6.util

import com.calbeza.gen6.net.UserAgent
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives every request of the client the app's user agent, unless the request sets its own.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", UserAgent.agent).build())
    }
}
