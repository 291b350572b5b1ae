/*
 * Turns an HttpRequest into an OkHttp call and maps the outcome to a NetworkResult. The URL,
 * method and body, fixed headers and per-request headers are set on one Request.Builder in that
 * order. Because header() replaces earlier values, a request header with the same name overrides
 * User-Agent or the app ID header. The blocking call and body reads run on Dispatchers.IO.
 * Exceptions from the call and response handling become an Error with a null response code.
 */
package com.calbeza.core.network.okhttp3

import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.UserAgent
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrl

class OkHttp3Client(
    private val client: OkHttpClient
) : RequestExecutor {

    override suspend fun execute(request: HttpRequest): NetworkResult {
        val builder = Request.Builder()

        // 1) Build URL
        val urlString = request.overrideUrl ?: run {
            // overrideUrl is used verbatim; otherwise the request's own base address, or the
            // global one, is extended with path and query.
            val base = request.baseAddress
                ?: GlobalState.getBaseUrl()
            val bb = base.toHttpUrl().newBuilder()
            request.path
                .trimStart('/')
                .let { bb.addEncodedPathSegments(it) } // bir dənə yol üçün də encoded-a puşlayırıq
            // Query parameter names and values are encoded here, unlike the path.
            request.params.forEach { (k, v) -> bb.addQueryParameter(k, v) }
            bb.build().toString()
        }

        builder.url(urlString)

        // 2) Metod
        when (request.method) {
            HttpMethod.POST -> {
                // OkHttp rejects a POST without a body, so a missing body is sent as an empty one.
                val body = (request.body ?: "").toRequestBody()
                builder.method(request.method.name, body) // POST
                builder.header("Content-Type", request.contentType.mediaType)
            }
            else -> {
                // Digər metodlar gövdəsiz qalır
                builder.method(request.method.name, null)
            }
        }

        // 3) Adi header-lər
        builder.header("User-Agent", UserAgent.agent)
        builder.header("X-b365App-ID", UserAgent.userAgent)

        // 4) Xüsusi header-lər
        request.headers.forEach { (name, originalValue) ->
            var value = originalValue
            // Only sec-ch-ua is altered: the literal suffix is appended to the given value.
            if (name == "sec-ch-ua") value += "\" Gen6 \""
            builder.header(name, value)
        }

        val okReq = builder.build()

        return try {
            val response = withContext(Dispatchers.IO) { client.newCall(okReq).execute() }
            // OkHttp removes Content-Encoding when it unzips transparently, so this is true only
            // when the body arrived still compressed.
            val isGzip = response.header("Content-Encoding")?.contains("gzip") == true
            val raw = withContext(Dispatchers.IO) { response.body?.bytes() }
                ?: throw Exception("Failed to get response data for successful request -> ${okReq.url}")

            // With decompressResponse false, compressed bytes are returned as they are.
            val bytes = if (isGzip && request.decompressResponse) {
                withContext(Dispatchers.IO) {
                    GZIPInputStream(ByteArrayInputStream(raw)).readBytes()
                }
            } else raw

            // A 304 counts as success and carries whatever body bytes arrived.
            if (response.isSuccessful || response.code == 304) {
                NetworkResult.Success(bytes, response.code)
            } else {
                NetworkResult.Error(
                    errorMessage = "HTTPLoader received error for ${okReq.url}",
                    metaData = "Message: ${response.message}\nCode: ${response.code}",
                    responseCode = response.code
                )
            }

        } catch (e: Exception) {
            return NetworkResult.Error(
                errorMessage = "Error processing response for -> ${okReq.url} -> $e -> ${e.message} -> ${e.cause}",
                metaData = e.stackTrace.joinToString(" ->\n"),
                responseCode = null
            )
        }
    }
}
