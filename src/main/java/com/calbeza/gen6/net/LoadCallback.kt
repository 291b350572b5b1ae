/*
 * Receives the result of each enqueued HttpLoader call and turns it into log entries,
 * response-type reports and calls to the loader's callbacks. On a transport failure it logs the
 * DNS result and the network state; on a response it stores cookies, gunzips the body when the
 * loader allows it, and sorts the response into error or success by status code. failureCallback
 * and rawResponseCallback run on the OkHttp callback thread. The other listeners run later,
 * through ValidationManager.postCallback, launched on the main dispatcher.
 */
package com.calbeza.gen6.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.monitoring.ConnectivityStatusMonitor
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.validation.ValidationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.net.URI
import java.util.zip.GZIPInputStream

/**
 * fullUrl includes any query string built from urlVariables, but url does not, so the path and
 * query passed to reportResponse come only from the base url.
 */
class LoadCallback(private val fullUrl:String,
                   private val loader: HttpLoader,
                   private val request: Request, private val url: String, private val options: HttpLoader.RequestOptions): Callback {

    override fun onFailure(call: Call, e: IOException) {
        val context = UiState.context
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val hostNameStr = GlobalState.config.domain.host
        // The configured host is resolved on this callback thread for the log entry, and a failed
        // lookup logs the exception message instead.
        val dnsLookupStr = try {
            InetAddress.getByName(hostNameStr).toString()
        } catch (lookupError: UnknownHostException) {
            lookupError.message.toString()
        }

        // failureCallback fires only when a network is active; with no active network the failure
        // is logged at INFO, and only the posted reportFailure listeners run.
        if (connectivityManager?.activeNetwork != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            GlobalState.logger.log("Failed to make request", LogLevel.ERROR, mapOf("Error" to "${e.message} -> ${e.cause}", "Query" to fullUrl, "Host" to hostNameStr, "DNS Lookup" to dnsLookupStr, "Network Info" to networkCapabilities.toString()), entryType = EntryType.GEN6_ENTRY)

            loader.failureCallback?.invoke("HTTP LOADER ERRORED -> ${e.message}", null, null)
        } else {
            GlobalState.logger.log("HTTP Loader failed to make request",
                LogLevel.INFO,
                metaData = mapOf("Error" to "${e.message} -> ${e.cause}", "Query" to fullUrl, "Host" to hostNameStr, "DNS Lookup" to dnsLookupStr,
                    "Network Info" to "No network available"))
        }

        CoroutineScope(Dispatchers.Main).launch { ValidationManager.instance.postCallback { reportFailure(loader, e) } }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The request is marked finished for the connectivity monitor before any parsing, so
            // this happens even if processing throws.
            ConnectivityStatusMonitor.getInstance().taskMonitor.onTaskResult(request)
            
            // Cookies from the final response are stored here; Set-Cookie headers from redirect
            // hops were stored by the interceptor.
            response.headers("Set-Cookie").forEach {
                (HttpLoader.okHttpClient.cookieJar as? OkHttpCookieJar)?.parseCookieHeader(it, request.url.host)
            }

            val responseCode = response.code
            val headerMap = response.headers

            // decompressData stays true only for a gzip body that the loader keeps compressed, and
            // it goes into HttpResponse so consumers know to inflate it.
            var decompressData = response.header("Content-Encoding")?.startsWith("gzip") == true
            // A missing body throws into the catch below, so no callbacks fire and only the error
            // is logged.
            var data = response.body?.bytes() ?: throw Exception("Failed to get response data for successful request -> $fullUrl")

            if (decompressData && loader.isDecompressGzip) {
                decompressData = false
                val gzipStream = GZIPInputStream(ByteArrayInputStream(data))
                data = gzipStream.readBytes()
            }

            val query = Uri.parse(url).query ?: ""
            val path = Uri.parse(url).path ?: ""

            // 304 falls outside 2xx, so it is excluded here and takes the success path; a 404
            // takes the error path.
            if (!response.isSuccessful && responseCode != 304) {
                val responseMessage = response.message

                if (!options.ignoreHTTPErrors) {
                    GlobalState.logger.log("HTTPLoader received response error",
                        LogLevel.ERROR,
                        metaData = mapOf("Query" to request.url.toString(), "Message" to responseMessage, "Code" to responseCode.toString()),
                        entryType = EntryType.GEN6_ENTRY
                    )
                }

                HttpLoader.reportResponse(path, query, responseCode)
                // failureCallback gets the body and response at once on this thread; the posted
                // reportErrorResponse passes them on to the other listeners.
                loader.failureCallback?.invoke(responseMessage, data, HttpResponse(URI.create(fullUrl), responseCode, headerMap.toMultimap(), decompressData))
                CoroutineScope(Dispatchers.Main).launch { ValidationManager.instance.postCallback {reportErrorResponse(loader, responseMessage, data, fullUrl, responseCode, headerMap, decompressData)} }
            } else {
                HttpLoader.reportResponse(path, query, responseCode)
                loader.rawResponseCallback?.invoke(data, HttpResponse(URI.create(fullUrl), responseCode, headerMap.toMultimap(), decompressData))
                CoroutineScope(Dispatchers.Main).launch { ValidationManager.instance.postCallback {reportSuccess(loader, data, response, responseCode, headerMap, decompressData)} }
            }
        } catch (e: Exception) {
            // Any exception, such as a corrupt gzip stream or a throwing callback, is logged and
            // swallowed, and finally closes the response in every case.
            GlobalState.logger.log("Error processing the response", LogLevel.ERROR, mapOf("Error" to "${e.message} -> ${e.cause}", "Query" to fullUrl, "Response code" to response.code.toString()),
                stackTrace = e.stackTrace)
        } finally { response.close() }
    }

    /**
     * The same message goes to all three listeners; no body or response exists on a transport
     * failure.
     */
    private fun reportFailure(loader: HttpLoader, e: IOException) {
        loader.logListener?.onError("HTTP LOADER ERROR -> ${e.message}")
        loader.errorMessageCallback?.invoke("HTTP LOADER ERROR -> ${e.message}")
        loader.failureWithDataCallback?.invoke("HTTP LOADER ERROR -> ${e.message}",null, null)
    }

    private fun reportSuccess(loader: HttpLoader, bytes: ByteArray, response: Response, code: Int, headerMap: Headers, decompressed: Boolean) {
        loader.logListener?.onData(bytes)
        loader.bytesCallback?.invoke(bytes)
        // The URI comes from response.request, which after redirects is the last hop, while
        // rawResponseCallback gets fullUrl.
        loader.responseCallback?.invoke(bytes,HttpResponse(URI.create(response.request.url.toString()), code, headerMap.toMultimap(), decompressed))
    }


    /**
     * Runs on the main dispatcher after failureCallback has already received the same data.
     */
    private fun reportErrorResponse(loader: HttpLoader, responseMessage: String, data: ByteArray, fullUrl: String, responseCode: Int, headerMap: Headers, decompressData: Boolean) {
        loader.logListener?.onError(responseMessage)
        loader.errorMessageCallback?.invoke(responseMessage)
        loader.failureWithDataCallback?.invoke(responseMessage, data, HttpResponse(URI.create(fullUrl), responseCode, headerMap.toMultimap(), decompressData))
    }
}
