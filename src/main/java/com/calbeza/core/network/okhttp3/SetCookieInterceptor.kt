/*
 * Copies Set-Cookie headers from redirect responses into the shared client's AppCookieJar,
 * defaulting their domain to the request host. Non-redirect responses pass through untouched.
 */
package com.calbeza.core.network.okhttp3

import com.calbeza.gen6.net.HttpLoader
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.Response

class SetCookieInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (!response.isRedirect) return response

        for (setCookie in response.headers("Set-Cookie")) {
            // Nothing is stored when the shared client's jar is another type.
            val jar = HttpLoader.okHttpClient.cookieJar as? AppCookieJar ?: continue
            jar.storeCookieHeader(setCookie, request.url.host)
        }

        return response
    }
}
