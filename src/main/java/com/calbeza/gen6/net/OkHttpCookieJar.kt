/*
 * Connects OkHttp's cookie handling to CookieStoreManager. parseCookieHeader adds cookies to the
 * store, loadForRequest reads them back for each request, and cookies that OkHttp passes from
 * responses are discarded. Both paths run on a one-thread dispatcher that each jar creates on
 * first use. Work queued by parseCookieHeader therefore finishes before a later loadForRequest
 * lookup, while the OkHttp caller blocks until that lookup completes.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.cookies.CookieStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.net.HttpCookie
import java.net.URI
import java.util.concurrent.Executors

internal class OkHttpCookieJar : CookieJar {

    /**
     * Each jar instance gets its own single-thread dispatcher, created on first access.
     */
    private val scope = lazy {
        onOpen()
    }

    fun parseCookieHeader(cookie: String, url: String) {
        // Returns at once, and parsing runs later on the jar's thread. A cookie without a domain
        // gets the whole url argument as its domain.
        CoroutineScope(scope.value).launch {
            val cookies = HttpCookie.parse(cookie)
            for (httpCookie in cookies) {
                val domainUrl = httpCookie.domain ?: url
                httpCookie.domain = domainUrl
                CookieStoreManager.getInstance().restoreCookie(httpCookie)
            }
        }
    }

    // Response cookies are not stored by this jar.
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = mutableListOf<Cookie>()
        // The single thread runs tasks in submission order, so parse jobs launched earlier are
        // stored before this lookup runs.
        runBlocking(scope.value) {
            val cookieList = CookieStoreManager.getInstance().getCookies(URI(url.toString()))
            cookieList.forEach { httpCookie ->
                val okCookie = Cookie.Builder()
                okCookie.name(httpCookie.name)
                okCookie.value(httpCookie.value)
                // A leading dot, as in ".example.com", is removed before the domain goes to
                // OkHttp. Only name, value, domain and expiry are copied.
                okCookie.domain(httpCookie.domain.removePrefix("."))
                // maxAge is in seconds: 3600 gives now plus 3,600,000 ms, and 0 expires at once. A
                // negative value sets no expiry.
                if (httpCookie.maxAge >= 0) okCookie.expiresAt(System.currentTimeMillis() + httpCookie.maxAge * 1000)
                cookies.add(okCookie.build())
            }
        }
        return cookies
    }

    companion object {

        /**
         * Every call builds a new one-thread pool.
         */
        fun onOpen(): ExecutorCoroutineDispatcher = createSharedScope()

        private fun createSharedScope(): ExecutorCoroutineDispatcher {
            val dispatcher = Executors.newFixedThreadPool(1)
            return dispatcher.asCoroutineDispatcher()
        }
    }
}
