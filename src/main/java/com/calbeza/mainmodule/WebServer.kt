/*
 * Runs a local HTTP server that forwards app requests either to the configured origin domain or,
 * for gen6proxy paths, to an explicit target, and writes the reply back as raw HTTP/1.1 bytes.
 * routeRequest authenticates each request and answers from an in-memory response cache when it
 * can; otherwise it picks proxying, cache clearing or an origin load. Loader callbacks then
 * rebuild each reply through buildResponse. Cacheable origin replies, and gen6proxy replies
 * flagged with cache=true, stay in the shared cache until clearCache runs. A sports configuration
 * body that starts with a redirect marker moves the cookies and the configured domain to a new URL
 * before the UI is told to reload.
 */
package com.calbeza.mainmodule

import android.net.Uri
import android.os.Looper
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.cookies.copyWithDomain
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.HttpMessage
import com.calbeza.gen6.net.HttpResponse
import com.calbeza.gen6.net.HttpServer
import com.calbeza.gen6.net.HttpStatus
import com.calbeza.gen6.net.ReplyWriter
import com.calbeza.gen6.reporting.log
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticEvent
import com.calbeza.gen6.util.WebServerAuthenticator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import logging.EntryType
import logging.LogLevel
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpCookie
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.zip.GZIPInputStream

/**
 * Set by startServer and cleared by stopServer; only one instance is tracked, so a second start
 * replaces the reference to the first.
 */
private var server: HttpServer? = null
private const val SPORTS_CONFIGURATION_PATH = "/sports-configuration"

/**
 * Lookups are case-sensitive, so only these two exact spellings are filtered; the body is always
 * appended whole after the header.
 */
private val TRANSFER_ENCODING_HEADERS = mapOf(
    "Transfer-Encoding" to true,
    "transfer-encoding" to true
)

/**
 * Dropped only when the body was decompressed, because the origin's encoding and length no longer
 * describe it; buildHttpResponseBytes then writes its own Content-Length.
 */
private val DECOMPRESSED_SKIP_HEADERS = mapOf(
    "Content-Encoding" to true,
    "content-encoding" to true,
    "Content-Length" to true,
    "content-length" to true
)

private val noPaths = listOf<String>()
/**
 * Holds complete reply bytes (status line, headers and body), keyed by request path or by the
 * normalized cache key, and shared by all requests until clearCache.
 */
private val responseCache = ByteArrayStore()

/**
 * Drops one trailing slash from the domain, so "base/" plus "/x" gives "base/x" rather than
 * "base//x"; for paths containing "Blob", every "|" is percent-encoded as %7C.
 */
private fun buildTargetUrl(domain: String, path: String): String {
    val lastCharacterIndex = domain.lastIndexOf("/")

    val safeDomain = if (lastCharacterIndex == domain.count() - 1) {
        domain.substring(0, domain.length - 1)
    } else {
        domain
    }

    val safePath = if (path.indexOf("Blob") > -1) {
        path.replace("|", "%7C")
    } else {
        path
    }

    return safeDomain + safePath
}

/**
 * Copies every stored cookie onto the new URL's scheme, host and path, then points the cookie
 * store's active URL and the global config domain at the scheme and host only. Restoring runs on
 * the main thread, so a caller on any other thread blocks until each cookie is restored.
 */
@Throws(MalformedURLException::class)
fun transferCookiesOver(newDomainUrl: URL) {
    val cookies = CookieStoreManager.getInstance().getCookies()
    val urlSluff = URI(newDomainUrl.hostWithScheme() + newDomainUrl.path)

    for(it in cookies) {
        val c = it.copyWithDomain(urlSluff.toURL()) as HttpCookie
        if (Looper.getMainLooper() == Looper.myLooper()) {
            CookieStoreManager.getInstance().restoreCookie(c)
        } else {
            runBlocking(Dispatchers.Main) {
                CookieStoreManager.getInstance().restoreCookie(c)
            }
        }
    }

    val urlSlice = URL(newDomainUrl.hostWithScheme())
    CookieStoreManager.getInstance().setActiveUrl(urlSlice)
    GlobalState.config.domain = urlSlice
}

private fun handleCacheKeyError(reply: ReplyWriter, cacheKey: String, error: String, responseBody: ByteArray?, response: HttpResponse?) {
    handleCacheKeyErrorWithOrigin(cacheKey, reply, error, responseBody, response)
}

private fun handlePathError(reply: ReplyWriter, path: String, error: String, responseBody: ByteArray?, response: HttpResponse?) {
    handlePathErrorWithOrigin(path, reply, error, responseBody, response)
}

private fun handleOriginResponse(reply: ReplyWriter, cacheKey: String, responseBody: ByteArray, response: HttpResponse) {
    handleOriginResponseBody(cacheKey, reply, responseBody, response)
}

/**
 * Stores the value that HttpServer.start passes to its callback in GlobalState.store.port.
 */
private fun applyCacheLimit(limit: Int) {
    GlobalState.store.port = limit
}

private fun onRequest(request: HttpMessage, response: ReplyWriter) {
    routeRequest(request, response)
}

fun clearCache() {
    responseCache.clear()
    GlobalState.logger.log("Cache Cleared", LogLevel.INFO, entryType = EntryType.WEB_SERVER_ENTRY)
}

/**
 * Routes every request through routeRequest and keeps the server, so stopServer can stop it;
 * stopServer does nothing when no server is held.
 */
fun startServer() {
    val s = HttpServer()
    s.handler = { request, response -> onRequest(request, response) }
    s.start { applyCacheLimit(it) }
    server = s
}

fun stopServer() {
    server?.stop()
    server = null
}

/**
 * Proxies a request to a local dev server.
 */
private fun proxyToLocalDevUrl(request: HttpMessage, response: ReplyWriter) {
    // Rewrites the request URL onto a fixed local base. Success bodies are written with the
    // default cookie-domain stripping, and failures go through writeProxyError.
    request.url = buildTargetUrl("http://10.0.2.2:3000", request.url)

    val l = HttpLoader()
    l.rawResponseCallback = { data, resp -> writeResponseBody(response, data, resp) }
    l.failureCallback = { error, body, resp -> writeProxyError(response, error, body, resp) }
    l.load(request)
}

private fun writeResponseBody(reply: ReplyWriter, data: ByteArray, resp: HttpResponse) {
    reply.write(buildResponse(resp, data))
}

private fun writeProxyError(reply: ReplyWriter, error: String, responseBody: ByteArray?, response: HttpResponse?) {
    // With an origin response, its status, headers and body pass through with cookie domains kept;
    // without one, an empty TEAPOT reply is sent.
    val errorResponse = if (response != null) {
        buildResponse(response, responseBody ?: ByteArray(0), false)
    } else {
        val teapot = HttpStatus.TEAPOT
        "HTTP/1.1 ${teapot.code} ${teapot.phrase}\r\nContent-Length: 0\r\nServer: local-b365\r\n\r\n".toByteArray(Charsets.UTF_8)
    }
    reply.write(errorResponse)
}

/**
 * Writes the status line and the Server header, then each origin header prefixed with CRLF, then a
 * blank line and the body.
 */
private fun buildHttpResponseBytes(response: HttpResponse, body: ByteArray, removeCookieDomain: Boolean, decompressed: Boolean): ByteArray {
    val sb = StringBuilder()
    for ((headerKey, rawValue) in response.headers) {
        if (headerKey == null) continue
        if (TRANSFER_ENCODING_HEADERS[headerKey] == true) continue
        if (decompressed && DECOMPRESSED_SKIP_HEADERS[headerKey] == true) continue
        var value = rawValue
        // The key must be exactly "Set-Cookie". The regex removes the space and the Domain
        // attribute, so "a=1; Domain=abc; Path=/" becomes "a=1;; Path=/", which turns it into a
        // host-only cookie.
        if (removeCookieDomain && headerKey == "Set-Cookie") {
            value = Regex(" Domain=[a-zA-Z0-9\\\\.,-]*", RegexOption.IGNORE_CASE).replace(value, "")
        }
        sb.append("\r\n").append(headerKey).append(": ").append(value)
    }
    // An unknown code (fromCode returning null) and an IOException both fall back to TEAPOT, so
    // every reply has a status line.
    val backend = try {
        HttpStatus.fromCode(response.code) ?: HttpStatus.TEAPOT
    } catch (e: IOException) {
        HttpStatus.TEAPOT
    }
    // Content-Length is added only for decompressed bodies; otherwise the origin's own length
    // header, if any, passes through.
    val header = if (decompressed) {
        "HTTP/1.1 ${backend.code} ${backend.phrase}\r\nContent-Length: ${body.size}\r\nServer: local-b365${sb}\r\n\r\n"
    } else {
        "HTTP/1.1 ${backend.code} ${backend.phrase}\r\nServer: local-b365${sb}\r\n\r\n"
    }
    val headerBytes = header.toByteArray(Charsets.UTF_8)
    return ByteArray(headerBytes.size + body.size).also { combined ->
        System.arraycopy(headerBytes, 0, combined, 0, headerBytes.size)
        System.arraycopy(body, 0, combined, headerBytes.size, body.size)
    }
}

/**
 * Only writeResponseBody and writeProxiedResponse rely on the default cookie-domain stripping;
 * every other caller passes false and keeps Domain attributes.
 */
fun buildResponse(
        response: HttpResponse,
        body: ByteArray,
        removeCookieDomain: Boolean = true,
        decompressed: Boolean = false
): ByteArray {
    return buildHttpResponseBytes(response, body, removeCookieDomain, decompressed)
}

/**
 * Reads the real target from the "url" query parameter; an unparsable target closes the reply with
 * nothing written. Origin and Referer are set to the configured domain's scheme and host before
 * loading.
 */
private fun handleGen6Proxy(request: HttpMessage, response: ReplyWriter, path: String) {
    val uri = Uri.parse(path)
    val urlString = uri.getQueryParameter("url")

    val urlSlice: URL
    try {
        urlSlice = URL(urlString)
    } catch (e: MalformedURLException) {
        response.close()
        return
    }

    val cache = uri.getQueryParameter("cache")
    request.url = urlSlice.toString()
    request.headers["Origin"] = GlobalState.config.domain.hostWithScheme()
    request.headers["Referer"] = GlobalState.config.domain.hostWithScheme()

    log("gen6proxy -> $urlSlice")
    ActionEvents.record(DiagnosticEvent.RequestProxied)

    val l = ProxyLoader()
    l.rawResponseCallback = { data, resp ->
        writeProxiedResponse(response, cache, path, data, resp)
    }
    l.failureCallback = { error, body, resp ->
        handlePathError(response, path, error, body, resp)
    }
    l.load(request)
}

/**
 * Caches under the full request path, and only when cache is exactly "true"; a later request with
 * the same path is then answered by routeRequest without reaching the target.
 */
private fun writeProxiedResponse(reply: ReplyWriter, cacheFlag: String?, path: String, data: ByteArray, resp: HttpResponse) {
    val responseWithHeader = buildResponse(resp, data)
    reply.write(responseWithHeader)
    if (cacheFlag == "true") {
        responseCache[path] = responseWithHeader
    }
}

private fun handleCacheClear(request: HttpMessage, response: ReplyWriter) {
    clearCache()
    // Empty headers and decompressed=false mean the reply carries only the status line and the
    // Server header, with no Content-Length.
    val successResponse = HttpResponse(URI(request.url), HttpStatus.OK.code, emptyMap())
    val innerResponse = buildResponse(successResponse, ByteArray(0), false)
    response.write(innerResponse)
}

/**
 * Logs the failure, then passes the origin's error reply through with cookie domains kept, or
 * writes an empty TEAPOT reply; error replies are never cached.
 */
private fun handlePathErrorWithOrigin(path: String, reply: ReplyWriter, error: String, responseBody: ByteArray?, response: HttpResponse?) {
    GlobalState.logger.log("Failed Loading path from origins", LogLevel.ERROR, mapOf("Error" to error, "Path" to path))
    val errorResponse = if (response != null) {
        buildResponse(response, responseBody ?: ByteArray(0), false)

    } else {
        val teapot = HttpStatus.TEAPOT
        "HTTP/1.1 ${teapot.code} ${teapot.phrase}\r\nContent-Length: 0\r\nServer: local-b365\r\n\r\n".toByteArray(Charsets.UTF_8)
    }
    reply.write(errorResponse)

}

/**
 * Works like handlePathErrorWithOrigin but logs the cache key instead of the path.
 */
private fun handleCacheKeyErrorWithOrigin(cacheKey: String, reply: ReplyWriter, error: String, responseBody: ByteArray?, response: HttpResponse?) {
    GlobalState.logger.log("Failed Loading cache key from origins", LogLevel.ERROR, mapOf("Error" to error, "Cache key" to cacheKey))
    val errorResponse = if (response != null) {
        buildResponse(response, responseBody ?: ByteArray(0), false)

    } else {
        val teapot = HttpStatus.TEAPOT
        "HTTP/1.1 ${teapot.code} ${teapot.phrase}\r\nContent-Length: 0\r\nServer: local-b365\r\n\r\n".toByteArray(Charsets.UTF_8)
    }
    reply.write(errorResponse)
}

/**
 * "/Blob?id=1" qualifies, while "/Blob" without a query does not; the root and the normalized
 * sports configuration key are the only exact matches.
 */
private fun isCacheable(cacheKey: String): Boolean {
    return cacheKey.contains("/Blob?") || cacheKey == "/" || cacheKey == SPORTS_CONFIGURATION_PATH
}

private fun handleOriginResponseBody(cacheKey: String, reply: ReplyWriter, responseBody: ByteArray, response: HttpResponse) {
    var responseOut = responseBody
    try {
        // Built from the untouched body before any decompression, so the reply written and cached
        // in the normal branch keeps the origin's encoding.
        val responseWithHeader = buildResponse(response, responseBody, false)
        var decompressed = false
        // A compressed sports configuration is unpacked so it can be checked for a redirect instruction
        if (cacheKey == SPORTS_CONFIGURATION_PATH && responseBody.size > 10 && response.isCompressed) {
            val inputStream = ByteArrayInputStream(responseBody)
            val gzipStream = GZIPInputStream(inputStream)
            responseOut = gzipStream.readBytes()
            decompressed = true
        }

        // Only the first 10 bytes are compared; for bodies of 10 bytes or fewer the copy is
        // skipped, and the size check keeps the redirect branch closed.
        val check = ByteArray(10)
        if (responseOut.size > 10) System.arraycopy(responseOut, 0, check, 0, 10)
        if (cacheKey == SPORTS_CONFIGURATION_PATH && responseOut.size > 10 && (String(check) == "redirectto")) {
            // Byte 10, the separator after the marker, is skipped: for a 30-byte body, the 19
            // bytes from index 11 become the string whose rl parameter is read.
            val urlPathBytes = ByteArray(responseOut.size - 11)
            System.arraycopy(responseOut, 11, urlPathBytes, 0, responseOut.size - 11)
            val prevUrl = String(urlPathBytes)

            // The "rl" parameter holds the url to move to: transfer the cookies there,
            // then tell the UI to reload itself
            val urlTarget = Uri.parse(prevUrl).getQueryParameter("rl")

            // A missing rl parameter or an invalid URL ends in the exception handlers below, which
            // log and close the reply.
            val newUrl = URL(urlTarget)

            transferCookiesOver(newUrl)

            val timestamp = System.currentTimeMillis()
            val fragment = newUrl.toURI().fragment ?: ""
            // A fragment "top" yields "redirectto:?rld=<current millis>#top"; with no fragment,
            // the body ends in a bare "#".
            val newRedirectPath = ("redirectto:" + "?" + "rld=" + timestamp + "#" + fragment).toByteArray()
            // The flag is always true in this branch, because compressed bodies over 10 bytes were
            // unpacked and any other body was never compressed. So the origin's encoding and
            // length headers are dropped, and a fresh Content-Length is written; this reply is
            // never cached.
            val prevResponse = buildResponse(response, newRedirectPath, decompressed = decompressed || !response.isCompressed)
            reply.write(prevResponse)
        } else {
            reply.write(responseWithHeader)

            if (isCacheable(cacheKey)) {
                responseCache[cacheKey] = responseWithHeader
            }
        }
    } catch (e: NullPointerException) {
        // Any failure here, including gzip and URL errors, is logged with the origin URL, and the
        // reply is closed with nothing written.
        GlobalState.logger.log("Error parsing uri for request", LogLevel.ERROR, mapOf("Error" to e.message.orEmpty(), "Url" to response.url.toString()))
        reply.close()
    } catch (e: Exception) {
        GlobalState.logger.log("Error handling response to request", LogLevel.ERROR, mapOf("Error" to e.message.orEmpty(), "Url" to response.url.toString()))
        reply.close()
    }
}

/**
 * When authentication fails, this function returns without writing to or closing the reply.
 */
private fun routeRequest(request: HttpMessage, response: ReplyWriter) {
    if (!WebServerAuthenticator.instance.authenticate(request, response)) {
        return
    }

    if (request.url.isEmpty()) {
        response.close()
    } else {
        val path = request.url
        var cacheKey = path
        // Any path containing the sports configuration path shares one key, so
        // "/sports-configuration?v=2" and "?v=3" hit the same cache entry.
        if (path.indexOf(SPORTS_CONFIGURATION_PATH) > -1) {
            cacheKey = SPORTS_CONFIGURATION_PATH
        }
        // The cache is checked before routing, so any cached path, gen6proxy ones included, is
        // answered without contacting an origin.
        val cached = responseCache[cacheKey]
        if (cached != null) {
            response.write(cached)
        } else if (path.indexOf("/gen6proxy/") > -1) {
            handleGen6Proxy(request, response, path)
        } else if (path.indexOf("/gen6cacheclear/") > -1) {
            handleCacheClear(request, response)
        } else {
            val baseUrl = GlobalState.config.domain.toString()
            var fullPath = buildTargetUrl(baseUrl, path)

            // The URL constructor is used only as a validity check on the joined string.
            try {
                URL(fullPath)
            } catch (e: MalformedURLException) {
                try {
                    // Retry with the path URL-encoded
                    val baseUrl2 = GlobalState.config.domain.toString()
                    // URLEncoder also encodes slashes and spaces, so "/a b" becomes "%2Fa+b"
                    // before it is appended to the domain.
                    val encodedPath = URLEncoder.encode(path, "utf-8")
                    val secondPath = buildTargetUrl(baseUrl2, encodedPath)
                    fullPath = URL(secondPath).toString()
                } catch (e2: UnsupportedEncodingException) {
                    GlobalState.logger.log("could not parse URL", LogLevel.ERROR, mapOf("Error" to (e2.message ?: ""), "Path" to path))
                    response.close()
                    return
                } catch (e2: MalformedURLException) {
                    GlobalState.logger.log("could not parse URL", LogLevel.ERROR, mapOf("Error" to (e2.message ?: ""), "Path" to path))
                    response.close()
                    return
                }
            }

            request.url = fullPath
            // Only Referer is set here; unlike the gen6proxy path, the Origin header is left as
            // received.
            request.headers["Referer"] = GlobalState.config.domain.hostWithScheme()

            // The callbacks use cacheKey rather than path, so every sports configuration variant
            // is cached under the normalized key.
            val l = ProxyLoader()
            l.rawResponseCallback = { data, resp ->
                handleOriginResponse(response, cacheKey, data, resp)
            }
            l.failureCallback = { error, body, resp ->
                handleCacheKeyError(response, cacheKey, error, body, resp)
            }
            l.load(request)
        }
    }
}
