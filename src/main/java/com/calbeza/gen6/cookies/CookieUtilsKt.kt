/*
 * Copies cookies from a java.net cookie store into the Android WebView cookie manager and supplies
 * the domain arithmetic used by both the sync and the store. syncCookiesToWebView wipes the
 * WebView jar, then writes each stored cookie back through toCookieString under its own domain.
 * Cookies of the configured host domain are also written under localhost. getDomainFor and
 * getBaseDomain reduce a host to a base domain, which copyWithDomain uses to move a cookie onto
 * another site.
 */
package com.calbeza.gen6.cookies

import android.webkit.CookieManager
import com.calbeza.gen6.data.GlobalState
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

fun CookieStore.syncCookiesToWebView() {

    val webCookieManager = CookieManager.getInstance()
    // The jar is emptied first, so after a sync it holds only what the store has; if the
    // configured domain yields no host domain the method returns with the jar left empty.
    webCookieManager.removeAllCookies(null)
    webCookieManager.flush()


    val hostDomain = getDomainFor(GlobalState.config.domain) ?: return

    for (cookie in cookies) {
        // Cookies whose domain contains "members" are never mirrored to localhost.
        if (!cookie.domain.contains("members") && cookie.domain.endsWith(hostDomain)) {
            // Mirror matching cookies onto localhost, without the secure flag
            webCookieManager.setCookie("localhost", cookie.toCookieString().replace("; secure", ""))
        }

        var doAsHttp = cookie.domain
        if (cookie.secure && !doAsHttp.contains("https://")) {
            doAsHttp = "https://${doAsHttp.replace("http://", "")}"
        }
        webCookieManager.setCookie(doAsHttp, cookie.toCookieString())
    }
    webCookieManager.flush()
}

fun HttpCookie.toCookieString(): String {

    val dateApiFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    dateApiFormat.timeZone = TimeZone.getTimeZone("GMT")

    val expires = Calendar.getInstance()
    // maxAge is in seconds, so 3600 gives an expires one hour from now; a negative maxAge gets no
    // expires attribute at all.
    expires.add(Calendar.SECOND, maxAge.toInt())

    // No domain attribute is written; the domain comes from the URL passed to setCookie.
    var str: String = this.name + "=" + this.value
    str += if (maxAge >= 0) "; expires=${dateApiFormat.format(expires.time)}" else ""

    str += if (this.path != null) "; path=${this.path}" else ""
    str += if (this.secure) "; secure" else ""
    str += if (this.isHttpOnly) "; httponly" else ""

    return str
}

fun getHostDomain(url: URL): String? = getDomainFor(url)

private fun URL.toHostDomain(): String? = getDomainFor(this)

fun HttpCookie.copyWithDomain(toDomain: URL): HttpCookie? {

    // ".example.com" becomes the target's bare base domain; "api.example.com" moved to a URL on
    // "app.other.org" becomes "api.other.org"; a domain containing "www" takes the target host
    // verbatim.
    val domain = when {
        this.domain.first() == '.' -> getDomainFor(toDomain)
        !this.domain.contains("www") -> {
            val thisBase = getBaseDomain(this.domain) ?: return null
            val thatBase = getDomainFor(toDomain) ?: return null
            this.domain.replace(thisBase, thatBase)
        }
        else -> toDomain.host
    } ?: return null

    return (this.clone() as HttpCookie).also { newCookie ->
        newCookie.domain = domain
    }
}

// Hosts containing "localhost" or "192" are kept whole; any other host is reduced by getBaseDomain
fun getDomainFor(domain: URL) = (if ((domain.host ?: domain.toString()).contains("localhost") || (domain.host ?: domain.toString()).contains("192")) {
    domain.host ?: domain.toString()
} else {
    getBaseDomain(domain.host ?: domain.toString())
})

// Joins the labels from the last one backwards, stopping after the second label or the first label that contains a digit
fun getBaseDomain(domain: String): String? {
    var result = ""
    // For "a.b.example.com" the loop builds "com", then "example.com" and stops; an empty string
    // gives null.
    for (part in domain.split(".").reversed()) {
        result = if (result.isEmpty()) part else "$part.$result"
        if (part.any { it.isDigit() } || result.contains('.')) break
    }
    return result.ifEmpty { null }
}
