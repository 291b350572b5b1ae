/*
 * Builds asynchronous HTTP requests and sends them through one OkHttp client, which the companion
 * object holds for every instance; each reply goes to a LoadCallback. A caller sets the callback
 * properties on an instance and then calls load with an HttpMessage, or executeRequest with a URL
 * and RequestOptions; load only turns the message into options. executeRequest leaves the main
 * thread, assembles the URL, body and headers, and enqueues the call. The companion also holds the
 * client's cookie jar and interceptors, and maps request paths and status codes to ResponseType
 * values that it passes to ConfigStore until that store reports completion.
 */
package com.calbeza.gen6.net

import android.os.Looper
import com.calbeza.gen6.util.LookupTable
import config.ConfigStore
import config.ResponseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * LoadCallback reads these callbacks only when a response arrives, so they must be set before
 * executeRequest enqueues the call.
 */
open class HttpLoader {

    var logListener: LogListener? = null
    /**
     * Subclasses can return false to leave gzip bodies compressed; the decompressed flag in
     * HttpResponse then stays true.
     */
    open val isDecompressGzip: Boolean = true

    var bytesCallback: ((bytes: ByteArray) -> Unit)? = null
    var responseCallback: ((bytes: ByteArray, response: HttpResponse) -> Unit)? = null
    var rawResponseCallback: ((bytes: ByteArray, response: HttpResponse) -> Unit)? = null

    var failureCallback: ((msg: String, body: ByteArray?, response: HttpResponse?) -> Unit)? = null
    var errorMessageCallback: ((message: String) -> Unit)? = null
    var failureWithDataCallback: ((message: String, body: ByteArray?, response: HttpResponse?) -> Unit)? = null

    fun load(request: HttpMessage) {
        // A method string that has no match in the table falls back to GET.
        val httpMethod = HttpMethod.lookup(request.httpMethod) ?: HttpMethod.GET
        val contentType = request.contentType ?: ContentType.TEXT_PLAIN
        val body = request.body
        // The body bytes are decoded as UTF-8 because RequestOptions carries the payload as a
        // String; it is encoded again when the POST body is built.
        val data = if (body != null) {
            String(body, Charsets.UTF_8)
        } else {
            null
        }
        // urlVariables stays null, so a GET gets no query string and a POST sends the message data
        // as its body.
        val options = RequestOptions(
            httpMethod,
            contentType,
            data,
            additionalHeaders = request.headers
        )
        executeRequest(request.url, options)
    }

    open fun executeRequest(url: String, options: RequestOptions) {
        // A thread with no looper gets null here, which does not equal the main looper, so that
        // thread builds the request directly.
        val mainLooper = Looper.myLooper() == Looper.getMainLooper()
        if (mainLooper) {
            // requests are not started from the main thread
            CoroutineScope(Dispatchers.IO).launch {
                // On the IO thread the looper check is false, so this call goes on to build and
                // enqueue the request.
                executeRequest(url, options)
            }
            return
        }

        val method = options.method
        // POST sends urlVariables in the body, so only other methods get a query string; if
        // toEncodedString gives "a=1", fullUrl becomes url followed by "?a=1".
        val queryStr = if (method == HttpMethod.POST || options.urlVariables == null) {
            ""
        } else {
            options.urlVariables?.toEncodedString()?.let { "?$it" } ?: ""
        }

        val fullUrl = "$url$queryStr"

        val requestBuilder = Request.Builder()
        requestBuilder.url(fullUrl)

        val requestBody = when (method) {
            // urlVariables come before data, and with neither an empty body is sent, because
            // OkHttp rejects a POST with no body; the media type comes from the Content-Type
            // header below.
            HttpMethod.POST -> (options.urlVariables?.toEncodedString() ?: options.data ?: "").toRequestBody(null)
            else -> null
        }
        // Methods other than POST get a null body, which OkHttp requires for GET.
        requestBuilder.method(options.method.value, requestBody)

        requestBuilder.header("User-Agent", UserAgent.agent)
        requestBuilder.header("X-b365App-ID", UserAgent.userAgent)

        if (method == HttpMethod.POST) {
            requestBuilder.header("Content-Type", options.contentType.value)
        }

        // header() replaces any earlier value with the same name, so these entries override the
        // headers set above; a sec-ch-ua value gets an extra quoted token appended.
        options.additionalHeaders?.forEach { (k, v) ->
            val value = if (k == "sec-ch-ua") "$v\" Gen6 \"" else v
            requestBuilder.header(k, value)
        }

        val request = requestBuilder.build()
        val call = okHttpClient.newCall(request)
        // The callback keeps the base url and the options so it can find the path for
        // reportResponse and check ignoreHTTPErrors.
        call.enqueue(LoadCallback(fullUrl, this, request, url, options))
    }


    enum class HttpMethod(val value: String) {
        GET("GET"),
        POST("POST");

        /**
         * Keys are the exact value strings, so lookup matches "GET" and "POST".
         */
        companion object : LookupTable<String, HttpMethod>(values().associateBy { it.value })
    }

    enum class ContentType(val value: String) {
        TEXT_PLAIN("text/plain"),
        TEXT_JSON("text/json"),
        FORM_ENCODED("application/x-www-form-urlencoded"),
        APPLICATION_JSON("application/json");

        companion object : LookupTable<String, ContentType>(values().associateBy { it.value })
    }

    /**
     * ignoreHTTPErrors only suppresses LoadCallback's error log entry; the failure callbacks still
     * fire.
     */
    class RequestOptions(
        var method: HttpMethod = HttpMethod.GET,
        var contentType: ContentType = ContentType.TEXT_PLAIN,
        var data: String? = null,
        var urlVariables: QueryString? = null,
        var timeout: Int? = null,
        var additionalHeaders: Map<String, String>? = null,
        var ignoreHTTPErrors: Boolean = false
    )

    companion object {
        private const val MAX_IDLE_CONNECTIONS = 10

        /**
         * The network interceptors run in the order they are added, the redirect cookie
         * interceptor first; per-host concurrency is raised to match the pool's limit of 10 idle
         * connections.
         */
        private val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .addNetworkInterceptor(RedirectCookieInterceptor())
            .connectionPool(
                ConnectionPool(MAX_IDLE_CONNECTIONS, 15, TimeUnit.SECONDS)
            )
            .cookieJar(OkHttpCookieJar())
            .addNetworkInterceptor(interceptor)
            .build()
            .apply {
                dispatcher.maxRequestsPerHost = MAX_IDLE_CONNECTIONS
            }


        var currentTag: String? = null

        val okHttpClient get() = httpClient

        /**
         * Nothing is reported once ConfigStore is completed, or when the path is null or resolves
         * to no type.
         */
        fun reportResponse(path: String?, query: String, responseCode: Int?) {
            if (path == null || ConfigStore.instance.isCompleted) return
            val responseType = resolveResponseType(path, query, responseCode) ?: return
            ConfigStore.instance.onResponseReceived(responseType)
        }

        /**
         * Checks run in order and the first match wins, so a 403 on "/" is SERVER_BLOCKED and
         * never the homepage; a Blob request with a gen5base query and code 200 gives
         * BLOB_RESPONSE_GEN5.
         */
        private fun resolveResponseType(path: String, query: String, responseCode: Int?): ResponseType? {
            if (responseCode == 403) return ResponseType.SERVER_BLOCKED
            if (path == "/") return ResponseType.HOMEPAGE_HTML_RESPONSE
            if (path.startsWith("/sports-configuration")) {
                return if (responseCode == 520) ResponseType.SPORTS_CONFIGURATION_BLOCKED
                else ResponseType.SPORTS_CONFIGURATION_RESPONSE
            }
            if (path.startsWith("/pullpodapi") && (responseCode == null || responseCode == 200 || responseCode == 304)) {
                return ResponseType.PULLPOD_RESPONSE
            }
            if (path.startsWith("/Api/1/Blob") && query.startsWith("gen5base") && (responseCode == null || responseCode == 200 || responseCode == 304)) {
                return ResponseType.BLOB_RESPONSE_GEN5
            }
            // Pod blobs match whatever the status code, so a 500 on a "cpm/" query still counts as
            // BLOB_RESPONSE_PODS.
            if (matchesPodsBlob(path, query)) return ResponseType.BLOB_RESPONSE_PODS
            // Other Blob responses count only after a GEN5 blob was received; for example a 304
            // then gives BLOB_RESPONSE, and a 404 gives nothing.
            if (path.startsWith("/Api/1/Blob") && ConfigStore.instance.receivedTypes.contains(ResponseType.BLOB_RESPONSE_GEN5)) {
                return when {
                    responseCode == null -> ResponseType.BLOB_RESPONSE
                    responseCode == 200 || responseCode == 304 -> ResponseType.BLOB_RESPONSE
                    else -> null
                }
            }
            return null
        }

        /**
         * Matching is by prefix, so the query "hpc/x" matches and "xhpc/" does not.
         */
        private fun matchesPodsBlob(path: String, query: String): Boolean {
            if (!path.startsWith("/Api/1/Blob")) return false
            return listOf("cpm/", "crm/", "hpc/", "htm/", "pbm/", "bxp/", "plb/", "onf/", "pbb/").any { query.startsWith(it) }
        }
    }

    // Stores the Set-Cookie headers of redirect responses in the client's cookie jar
    class RedirectCookieInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            // Final responses are skipped here because LoadCallback parses their Set-Cookie
            // headers itself, so this interceptor handles only redirect hops, which a network
            // interceptor sees one by one.
            if (!response.isRedirect) return response

            response.headers("Set-Cookie").forEach {
                (okHttpClient.cookieJar as? OkHttpCookieJar)?.parseCookieHeader(it, request.url.host)
            }
            return response
        }
    }

}
