/*
 * Plugs the persistent store into java.net cookie handling, accepting cookies only from the server
 * that set them, and exposes WebView sync and a full clear of both jars.
 */
package com.calbeza.gen6.cookies

import android.content.Context
import java.net.CookieManager
import java.net.CookiePolicy

class WebCookieManager(val context: Context) : CookieManager(
    PersistentCookieStore(
        context
    ), CookiePolicy.ACCEPT_ORIGINAL_SERVER
) {

    val webCookieManager by lazy {
        android.webkit.CookieManager.getInstance()
    }

    init {
        webCookieManager.setAcceptCookie(true)
    }

    fun clearAllCookies() {
        this.cookieStore.removeAll()
        // removeAll already clears the WebView through its sync; this clears and flushes it again
        // directly.
        webCookieManager.removeAllCookies(null)
        webCookieManager.flush()
    }

    fun syncCookies() {
        this.cookieStore.syncCookiesToWebView()
    }
}
