/*
 * Keeps one process-wide cookie store, reached through WebCookieManager, and mirrors writes to
 * that manager's webCookieManager. init must run first: it creates the manager, installs it as the
 * java.net default CookieHandler and syncs. Until then reads return null or empty and writes log
 * an error and return. Reads match cookies against an explicit domain or the URL set by
 * setActiveUrl. Writes go through setCookie, which merges an ampersand-separated key=value
 * attribute into any matching cookie, stores the result, mirrors it to the web cookie manager,
 * notifies the delegates and flushes.
 */
package com.calbeza.gen6.cookies

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel
import java.net.CookieHandler
import java.net.HttpCookie
import java.net.URI
import java.net.URL

class CookieStoreManager private constructor() : Delegable<CookieDelegate> {

    companion object {
        /**
         * Created eagerly, so every caller shares the same store, active URL and delegate list.
         */
        private val INSTANCE = CookieStoreManager()

        @JvmStatic
        fun getInstance(): CookieStoreManager = INSTANCE
    }

    private val delegates = DelegateList<CookieDelegate>()
    /**
     * Null until init runs; each method checks it and then does nothing, logs an error or returns
     * an empty result.
     */
    private var cookieManager: WebCookieManager? = null
    /**
     * Default target for reads and writes when no domain is passed; null until setActiveUrl is
     * called.
     */
    private var activeUrl: URL? = null

    val AuthenticationToken: String?
        get() {
            // Null only when no aaat cookie matches the active host; once one exists, each missing
            // attribute becomes an empty string in the result.
            getCookieValue("aaat") ?: return null
            val um = getCookieValue("aaat", "un") ?: ""
            val at = getCookieValue("aaat", "at") ?: ""
            val am = getCookieValue("aaat", "am") ?: ""
            val ts = getCookieValue("aaat", "ts") ?: ""
            val di = getCookieValue("aaat", "di") ?: ""
            // Only the first half of at is exposed, rounded down: a 7-character value yields its
            // first 3 characters.
            val atPartial = at.take(at.length / 2)
            return "um=${um}, partialAt=${atPartial}, ts=${ts}, di=${di}, am=${am}"
        }

    override fun addDelegate(delegate: CookieDelegate) = delegates.addDelegate(delegate)

    fun clear() {
        cookieManager?.clearAllCookies()
    }

    fun getActiveUrl(): URL? = activeUrl

    fun getCookies(domain: URI? = null): Array<HttpCookie> {
        val cookieStore = cookieManager?.cookieStore ?: return arrayOf()
        // An explicit URI wins, then the active URL; with neither, every cookie in the store is
        // returned whatever its domain.
        return when (val conversionDomain = domain ?: activeUrl?.toURI()) {
            null -> cookieStore.cookies.toTypedArray()
            else -> cookieStore[conversionDomain].toTypedArray()
        }
    }

    fun getCookieValue(name: String, attribute: String? = null, domain: URL? = null) : String? {
        val cookieStore = cookieManager?.cookieStore
        if (cookieStore != null) {
            val host = (domain ?: activeUrl)?.host

            if (host == null) {
                GlobalState.logger().log("Host in Cookie Store Is Null On Get", LogLevel.ERROR, mapOf("Name" to name, "Domain" to "$domain", "Active Domain" to "$activeUrl", "Cookies" to "${cookieStore.cookies.map { it.name }}"))
                return null
            }

            //Get the cookie from the cookie store
            for (next in cookieStore.cookies) {
                //Treat the emulator's host address as localhost
                val shimDomain = when (next.domain) {
                    "10.0.2.2" -> "localhost"
                    else -> next.domain
                }

                // A base domain is written fully qualified ("example.com."), so its root dot is not part of the match
                if (host.endsWith(shimDomain.removeSuffix(".")) && next.name == name) {
                    //If there is no attribute, return the whole value
                    if (attribute == null) {
                        return next.value
                    }

                    //Work out the current value of the attribute
                    //in the cookie
                    for (attr in next.value.split("&")) {
                        val parts = attr.split("=")
                        if (parts[0] == attribute && parts.size > 1) {
                            return parts[1]
                        }
                    }
                }
            }
        }
        else {
            GlobalState.logger().log("Cookie Store Is Null On Get", LogLevel.ERROR, mapOf("Name" to name, "Domain" to "$domain"))
        }
        return null
    }

    /**
     * Reads the whole pstk value for the active URL's host.
     */
    fun getSessionToken(): String? = getCookieValue("pstk", null, activeUrl)

    /**
     * Must run before any other method, and calling it again replaces the manager and the default
     * handler.
     */
    fun init(context: Context) {
        cookieManager = WebCookieManager(context).also {
            CookieHandler.setDefault(it)
            it.syncCookies()
        }
    }

    fun removeCookies(name: String) {
        val cookieStore = cookieManager?.cookieStore

        if (cookieStore != null) {
            // Matches by name only, across every domain.
            val cookies = cookieStore.cookies.filter { it.name == name }

            if (cookies.isEmpty()) {
                GlobalState.logger().log("No cookies found to remove", LogLevel.INFO, mapOf("Name" to name))
                return
            }

            // Each cookie is removed under a URI built from its own domain. A failure is logged
            // and the loop moves on, so the count logged afterwards is the number matched, not the
            // number removed.
            for (cookie in cookies) {
                try {
                    val domainUri = URI.create(cookie.domain)
                    cookieStore.remove(domainUri, cookie)
                    GlobalState.logger().log("Removed cookie from HTTP store", LogLevel.INFO, mapOf("Name" to name, "Domain" to cookie.domain))
                }
                catch (e: Exception) {
                    GlobalState.logger().log("Error removing cookie from HTTP store", LogLevel.ERROR, mapOf(
                        "Name" to name,
                        "Domain" to cookie.domain,
                        "Error" to (e.message ?: "Unknown error")
                    ))
                }
            }
            // Called once after the loop, even when some removals failed.
            cookieStore.syncCookiesToWebView()

            GlobalState.logger().log("Cookie removal complete", LogLevel.INFO, mapOf(
                "Name" to name,
                "Count" to "${cookies.size}"
            ))
        }
        else {
            GlobalState.logger().log("Cookie Store Is Null On RemoveCookie", LogLevel.ERROR, mapOf("Name" to name))
        }
    }

    override fun removeDelegate(delegate: CookieDelegate) = delegates.removeDelegate(delegate)

    /**
     * An empty attribute replaces the whole value, and passing maxAge as ttl makes setCookie apply
     * that lifetime whether it replaces a stored cookie or creates a new one.
     */
    fun restoreCookie(cookie: HttpCookie) {
        setCookie(
            cookie.name, "", cookie.value, cookie.domain, cookie.maxAge, cookie.secure)
    }

    fun setActiveUrl(newUrl: URL?) {
        activeUrl = newUrl
    }

    /**
     * The host comes from domain, then the active URL's host, then the whole active URL string; if
     * none exists the call logs and returns. With an attribute, an existing key is rewritten in
     * place ("a=1&b=2", b, 3 gives "a=1&b=3") or appended ("a=1&b=2", c, 9 gives "a=1&b=2&c=9").
     * With an empty attribute the whole value is replaced.
     */
    fun setCookie(name: String, attribute: String, value: String, domain: String? = null, ttl: Long? = null, secure: Boolean = false) {
        val cookieStore = cookieManager?.cookieStore

        if (cookieStore == null) {
            GlobalState.logger().log("Cookie Store Is Null On Set", LogLevel.ERROR,
                mapOf("Name" to name, "Domain" to (domain ?: "")))
            return
        }

        val host = domain ?: activeUrl?.host ?: activeUrl?.toString() ?: run {
            GlobalState.logger().log("Host in Cookie Store Is Null On Set", LogLevel.ERROR,
                mapOf("Name" to name, "Domain" to "$domain", "Cookies" to "${cookieStore.cookies.map { it.name }}"))
            return
        }

        // The host may be a bare domain or a full URL string; the same URI is used for lookup,
        // removal and add.
        val output = URI.create(host)

        var cookie : HttpCookie? = null

        for (next in getCookies(output)) {
            // Exact string compare, unlike the suffix match in getCookieValue, so "example.com"
            // does not match a cookie stored for ".example.com".
            if (name == next.name && next.domain == host) {
                val current = when {
                    attribute.isNotEmpty() -> next.value.split("&").firstOrNull { attr -> attr.split("=")[0] == attribute }
                    else -> null
                }

                when {
                    (current != null) -> {
                        // Only the pair whose text equals current is swapped; the other pairs keep
                        // their order.
                        val cookieNode = next.value.split("&").joinToString("&") { attr -> if (attr == current) "$attribute=$value" else attr }
                        cookieStore.remove(output, next)
                        // With a ttl the cookie is rebuilt from name, value, domain, maxAge,
                        // secure and path only. Without one the old cookie is cloned and keeps its
                        // maxAge unless it has expired or is a session cookie (-1), which then
                        // gets 86400 seconds, one day.
                        cookie = when {
                            ttl != null -> {
                                HttpCookie(next.name, cookieNode).also {
                                    it.domain = host
                                    it.maxAge = ttl
                                    it.secure = next.secure || secure
                                    it.path = next.path
                                }
                            }

                            else -> {
                                (next.clone() as HttpCookie).also {
                                    it.value = cookieNode
                                    it.domain = host
                                    it.maxAge =
                                        when {
                                            (!it.hasExpired() && (it.maxAge != -1L)) -> it.maxAge
                                            else -> 86400L
                                        }
                                    it.secure = next.secure || secure
                                }
                            }
                        }
                        // A match that already holds the attribute ends the search and overrides
                        // any result built from an earlier match.
                        break
                    }

                    (cookie == null) -> {
                        // The first match without the attribute gets the pair appended and is
                        // removed, and the loop goes on; later matches without it stay in the
                        // store.
                        val cookieNode = when {
                            attribute.isEmpty() -> value
                            else -> "${next.value}&$attribute=$value"
                        }
                        cookieStore.remove(output, next)
                        cookie = when {
                            ttl != null -> {
                                HttpCookie(next.name, cookieNode).also {
                                    it.domain = host
                                    it.maxAge = ttl
                                    it.secure = next.secure || secure
                                    it.path = next.path
                                }
                            }

                            else -> {
                                (next.clone() as HttpCookie).also {
                                    it.value = cookieNode
                                    it.domain = host
                                    it.maxAge =
                                        when {
                                            (!it.hasExpired() && (it.maxAge != -1L)) -> it.maxAge
                                            else -> 86400L
                                        }
                                    it.secure = next.secure || secure
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when nothing matched both name and host; a new cookie defaults to path "/" and a
        // one-day lifetime unless ttl is given.
        if (cookie == null) {
            val cookieNode = when {
                attribute.isEmpty() -> value
                else -> "$attribute=$value"
            }
            cookie = HttpCookie(name, cookieNode).also {
                it.path = "/"
                it.domain = host
                it.maxAge = ttl ?: 86400L
                it.secure = secure
            }
        }

        // The store is written before the web cookie manager and the delegates, so a delegate
        // reading the store in onCookieSet sees the new value.
        cookieStore.add(output, cookie)

        val cookieString = cookie.toCookieString()

        //Mirror the cookie to localhost without the secure flag
        if (!host.contains("members")) {
            // Skipped for any host containing "members", such as the second host setUqid writes.
            cookieManager?.webCookieManager?.setCookie("localhost", cookieString.replace("; secure", ""))
        }

        //Secure cookies are set on an https:// address
        var useUrl = host
        if (cookie.secure && !useUrl.contains("https://")) {
            useUrl = "https://" + useUrl.replace("http://", "")
        }
        cookieManager?.webCookieManager?.setCookie(useUrl, cookieString)

        // Delegates are notified after both stores are written and before the flush.
        for (next in delegates.getDelegates()) {
            next.onCookieSet(cookie)
        }

        cookieManager?.webCookieManager?.flush()
    }

    fun setSessionToken(sessionId: String) {
        // An empty attribute replaces the whole value. With no active URL the domain is null,
        // setCookie finds no host, logs and returns.
        setCookie("pstk", "", sessionId, activeUrl?.let { getDomainFor(it) })
    }

    fun setAaatToken(secretId: String) {
        setCookie("aaat", "", secretId, activeUrl?.let { getDomainFor(it) })
    }

    fun setLoggedIn(isLoggedIn: Boolean) {
        val lgs = when {
            isLoggedIn -> "1"
            else -> "0"
        }
        // No domain is passed, so the host comes from the active URL; only the lgs key becomes 1
        // or 0 and the session cookie's other pairs are kept.
        setCookie("session", "lgs", lgs)
    }

    fun setUqid(uqid: String) {
        setCookie("usdi", "uqid", uqid, activeUrl?.let { getDomainFor(it) })
        // A second write under the host with "www" replaced by "members", so the same uqid key
        // lands on both hosts; that copy is not mirrored to localhost.
        setCookie("usdi", "uqid", uqid, activeUrl?.host?.replace("www", "members"))
    }

    fun flush() { cookieManager?.syncCookies() }

    fun extractAaat(cookies: String, onCompletion: () -> Unit) {
        // Returns before onCompletion when there is no active URL or it has no host; otherwise
        // onCompletion runs whether or not an aaat cookie was found.
        activeUrl ?: return
        if(activeUrl!!.host == null) return

        // Parses a Cookie-header style string, so "x=1; aaat=abc; y=2" gives "abc". The value is
        // stored under the base domain of the configured host, not the active URL.
        cookies.split("; ")
            .firstOrNull {
                it.startsWith("aaat=")
            }
            ?.let { matchedCookie ->
                val value = matchedCookie.substringAfter("aaat=")
                val host = GlobalState.config.domain.host
                setCookie("aaat", "", value, getBaseDomain(host))
            }
        onCompletion()
    }

    override fun getDelegates(): ArrayList<CookieDelegate> {
        return delegates.getDelegates()
    }
}
