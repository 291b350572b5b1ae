/*
 * Keeps cookies in memory as lists keyed by domain and mirrors each list as JSON under the same
 * key in a private SharedPreferences file, reloading them at construction. add and remove change
 * one list under the lock and then rewrite just that domain's entry. get and getCookies also drop
 * expired cookies from memory without persisting that. removeAll clears both layers and then
 * pushes the empty store to the WebView.
 */
package com.calbeza.gen6.cookies

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.net.URISyntaxException
import java.util.Collections
import java.util.concurrent.locks.ReentrantLock
import logging.LogLevel

internal class PersistentCookieStore(val context: Context): CookieStore {

    private val prefs = context.getSharedPreferences("cookieStore", android.content.Context.MODE_PRIVATE)

    /**
     * Keys are cookie domains as stored, with or without a leading dot; add keeps one cookie per
     * name in a list.
     */
    private val cookiesByDomain: LinkedHashMap<String, ArrayList<HttpCookie>> = LinkedHashMap()

    /**
     * Guards cookiesByDomain; preference edits are additionally serialised with
     * synchronized(this).
     */
    private val lock: ReentrantLock = ReentrantLock(false)

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(HttpCookie::class.java, HttpCookieAdapter())
        .create()

    init {
        prefs.all.forEach { (key, value) ->
            try {
                val type = object : TypeToken<ArrayList<HttpCookie>>() {}.type
                // Only cookies whose domain equals the key are kept; a bad entry is logged and
                // skipped without stopping the others.
                cookiesByDomain[key] = gson.fromJson<ArrayList<HttpCookie>>(value.toString(), type).filterTo(ArrayList()) { it.domain == key }
            } catch (e: Throwable) {
                GlobalState.logger.log(
                    "Error loading key-value from cookie store",
                    LogLevel.ERROR,
                    mapOf(
                        "Error" to (e.message ?: ""),
                        "Key" to key)
                )
            }
        }
    }

    /**
     * The uri is only checked for null; the cookie is filed by its own domain attribute.
     */
    override fun add(uri: URI?, cookie: HttpCookie?) {
        if (cookie == null) {
            GlobalState.logger.log("tried to add null cookie to cookie store", LogLevel.ERROR)
            return
        }
        if (uri == null) {
            GlobalState.logger.log("Tried to add cookie with null URI to cookie store", LogLevel.ERROR, mapOf("Cookie name" to cookie.name))
            return
        }
        lock.lock()
        try {
            // A same-name cookie is replaced. With no list for the plain domain but one for the
            // dotted form, the cookie's domain gains a leading dot and it joins that list;
            // otherwise a new list starts.
            cookiesByDomain[cookie.domain]?.let { cookies ->
                cookies.removeAll { it.name == cookie.name }
                cookies.add(cookie)
            } ?: cookiesByDomain[".${cookie.domain}"]?.let { cookies ->
                cookie.domain = ".${cookie.domain}"
                cookies.removeAll { it.name == cookie.name }
                cookies.add(cookie)
            } ?: cookiesByDomain.put(cookie.domain, arrayListOf(cookie))

            // Only the list for the cookie's possibly rewritten domain is saved; apply writes
            // asynchronously.
            synchronized(this) {
                try {
                    prefs.edit()
                        .putString(cookie.domain, gson.toJson(cookiesByDomain[cookie.domain]))
                        .apply()
                } catch (e: Exception) {
                    GlobalState.logger.log("Error writing cookie to persistent storage", LogLevel.ERROR,
                        mapOf(
                            "Error" to "${e.message} -> ${e.cause}",
                            "Cookie" to cookie.name,
                            "Domain" to cookie.domain))
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Expired cookies are removed from the live list while iterating, which is why callers hold
     * the lock; duplicates by HttpCookie equality are skipped.
     */
    private fun getValidCookies(domain: String): List<HttpCookie> {
        val output = ArrayList<HttpCookie>()
        cookiesByDomain[domain]?.iterator()?.run {
            while (hasNext()) {
                val cookie = next()
                if (cookie.hasExpired()) {
                    remove()
                } else if (!output.contains(cookie)){
                    output.add(cookie)
                }
            }
        }
        return output
    }

    override fun get(uri: URI?): List<HttpCookie> {
        if (uri == null) {
            GlobalState.logger.log("attempted to get cookie store for null uri", LogLevel.ERROR)
            return emptyList()
        }
        val ret: MutableList<HttpCookie> = ArrayList()
        lock.lock()
        val domain = uriToDomainKey(uri)
        ret.addAll(getValidCookies(domain))
        getBaseDomain(domain)?.let {
            for (cookie in getValidCookies(it)) {
                if (!ret.contains(cookie)) {
                    ret.add(cookie)
                }
            }
        }
        lock.unlock()
        return Collections.unmodifiableList(ret)
    }

    override fun getCookies(): List<HttpCookie> {
        val output = ArrayList<HttpCookie>()
        lock.lock()
        // Collects every unexpired cookie across all domains, pruning expired ones from memory
        // only.
        for (cookies in cookiesByDomain.values) {
            val curCookies = cookies.iterator()
            while (curCookies.hasNext()) {
                val cookie = curCookies.next()
                if (cookie.hasExpired()) {
                    curCookies.remove()
                } else if (!output.contains(cookie)){
                    output.add(cookie)
                }
            }
        }
        lock.unlock()
        return Collections.unmodifiableList(output)
    }

    override fun getURIs(): List<java.net.URI?> {
        lock.lock()
        val uris = try {
            Collections.unmodifiableList(
                ArrayList<java.net.URI?>(cookiesByDomain.keys.map { java.net.URI(it) }
                    .toMutableList())
                    .apply {
                        remove(null)
                    })
        } finally {
            lock.unlock()
        }
        return uris
    }

    override fun remove(uri: URI?, cookie: HttpCookie?): Boolean {
        // Null arguments report true without touching the store.
        if (uri == null) return true
        if (cookie ==null) return true

        var changes = false
        lock.lock()
        try {
            // Matching uses HttpCookie equality within the list for the cookie's own domain key
            // only.
            changes = cookiesByDomain[cookie.domain]?.remove(cookie) ?: false
            if (changes) {
                synchronized(this) {
                    prefs.edit().apply {
                        cookiesByDomain[cookie.domain]?.let {
                            // The remaining list, possibly empty, is rewritten under the domain
                            // key.
                            putString(cookie.domain, gson.toJson(it))
                        } ?: remove(cookie.domain)
                    }.apply()
                }
            }
        } finally {
            lock.unlock()
        }
        return changes
    }

    override fun removeAll(): Boolean {
        lock.lock()
        cookiesByDomain.clear()
        lock.unlock()
        // Preferences are cleared after the lock is released, guarded only by synchronized(this).
        synchronized(this) {
            prefs.edit().apply {
                clear()
            }.apply()
        }
        // With the store empty, this leaves the WebView jar empty too.
        this.syncCookiesToWebView()
        return true
    }

    private fun uriToDomainKey(uri: URI): String {
        return try {
            URI(uri.scheme ?: "https", uri.host, null, null, null).toString()
                .replace("${uri.scheme ?: "https"}://", "")
        } catch (ex: URISyntaxException) {
            uri.toString().replace(
                "${uri.scheme ?: "https"}://", ""
            )
        }
    }
}
