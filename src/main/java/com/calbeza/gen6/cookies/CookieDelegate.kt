package com.calbeza.gen6.cookies

import java.net.HttpCookie

/**
 * Hears each cookie CookieStoreManager.setCookie stores, once the HTTP store and the WebView have it.
 */
interface CookieDelegate {
    fun onCookieSet(cookie: HttpCookie)
}
