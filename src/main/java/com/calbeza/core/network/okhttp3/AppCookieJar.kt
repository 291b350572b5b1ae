/*
 * Puts cookies into the shared CookieStoreManager store and hands them to OkHttp. Cookies enter
 * the store only through storeCookieHeader with a raw Set-Cookie value. loadForRequest reads the
 * store for each request URI and converts every stored HttpCookie into an OkHttp Cookie.
 */
package com.calbeza.core.network.okhttp3

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import java.net.HttpCookie
import java.net.URI
import logging.LogLevel
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class AppCookieJar : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // no-op
    }

    fun storeCookieHeader(header: String, host: String) {
        try {
            // One header can yield several cookies; any cookie without a Domain attribute takes
            // the request host, so getCookies can match it later.
            HttpCookie.parse(header).forEach { cookie ->
                cookie.domain = cookie.domain ?: host
                CookieStoreManager.getInstance().restoreCookie(cookie)
            }
        } catch (e: Exception) {
            // Parse errors are logged and swallowed, so the caller keeps going.
            GlobalState.instance.logger.log(
               "Error parsing cookie from String", LogLevel.ERROR,
                mapOf(
                    // only the cookie name; the value may carry a session token
                    "Cookie header" to header.substringBefore('='),
                    "Host" to host
                )
            )
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val result = mutableListOf<Cookie>()

        val uri = URI(url.toString())

        val cookies = CookieStoreManager.getInstance()
            .getCookies(uri)

        for (cookie in cookies) {
            val okHttpCookie = Cookie.Builder()
                .name(cookie.name)
                .value(cookie.value)
                .domain(cookie.domain.removePrefix("."))
                .expiresAt(System.currentTimeMillis() + cookie.maxAge * 1000)
                .build()

            result.add(okHttpCookie)
        }

        return result
    }
}
