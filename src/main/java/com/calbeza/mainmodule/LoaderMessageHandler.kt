/*
 * Carries out HTTP requests on behalf of page script. postMessage decodes a JSON loader payload,
 * builds request options, resolves relative URLs against the global base URL and runs the request.
 * Results arrive asynchronously: success bytes or error text are escaped and passed back to the
 * page by evaluating a loader response callback call on the web view, with status 200 for success
 * and 0 for errors.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.JsonSyntaxException
import java.lang.ref.WeakReference
import logging.LogLevel

/**
 * Handles loader messages posted from the web view: runs the requested HTTP request
 * and passes the response back to the page through the loader response callback.
 */
class LoaderMessageHandler(
    webView: BridgedWebView
) : MessageHandler {

    /**
     * Held weakly so pending requests don't keep the web view alive; if it has been collected by
     * the time a response arrives, the response is silently dropped.
     */
    private val webViewRef = WeakReference(webView)

    companion object {
        private fun onResponseText(payload: LoaderPayload, messageHandler: LoaderMessageHandler, text: String) {
            // Backslashes are doubled before the other escapes so the backslashes those escapes
            // add aren't doubled again; a newline ends up as backslash-n rather than
            // backslash-backslash-n.
            val escapedText = text
                .replace("\\", "\\\\") // Escape backslashes first
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")

            // The text sits inside single quotes, hence the apostrophe escape; status 0 tells the
            // page this result came from the error path.
            val responseJson = """{"url": "${payload.url}", "readyState": 4, "status": 0, "responseText": '$escapedText'}"""
            val callbackName = NativeCallbacks.nameOf(NativeAppCallback.LoaderResponse)
            val callbackScript = """$callbackName($responseJson)"""
            messageHandler.webViewRef.get()?.evaluateJavaScript(callbackScript)
        }

        private fun onResponseBytes(payload: LoaderPayload, messageHandler: LoaderMessageHandler, bytes: ByteArray) {
            // Convert bytes to a properly escaped string for embedding in JavaScript
            val escapedText = String(bytes, Charsets.UTF_8)
                .replace("\\", "\\\\") // Escape backslashes first
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")

            val responseJson = """{"url": "${payload.url}", "readyState": 4, "status": 200, "responseText": '$escapedText'}"""
            val callbackName = NativeCallbacks.nameOf(NativeAppCallback.LoaderResponse)
            val callbackScript = """$callbackName($responseJson)"""
            messageHandler.webViewRef.get()?.evaluateJavaScript(callbackScript)
        }
    }

    override fun postMessage(message: String) {
        try {
            val payload = JsonUtil.fromString(message, LoaderPayload::class.java)

            val options = HttpLoader.RequestOptions().apply {
                // A missing or unrecognised method name falls back to GET.
                method = HttpLoader.HttpMethod.lookup(payload.options?.method ?: "GET") ?: HttpLoader.HttpMethod.GET
                data = payload.options?.data
                payload.options?.urlVariables?.let {
                    urlVariables = QueryString(it)
                }
                payload.options?.contentType?.let {
                    // Only applied when the page sends a content type; an unrecognised value
                    // becomes text/plain.
                    contentType = HttpLoader.ContentType.lookup(payload.options?.contentType ?: "text/plain") ?: HttpLoader.ContentType.TEXT_PLAIN
                }
                timeout = payload.options?.timeout
                additionalHeaders = payload.options?.customRequestHeaders
            }

            val httpLoader = HttpLoader().apply {
                // Success delivers raw bytes, which onResponseBytes decodes as UTF-8; failure
                // delivers a message string.
                bytesCallback = { bytes -> onResponseBytes(payload, this@LoaderMessageHandler, bytes) }
                errorMessageCallback = { text -> onResponseText(payload, this@LoaderMessageHandler, text) }
            }

            // If the URL is relative, prepend the base URL
            val fullUrl = if (!payload.url.startsWith("http")) {
                // Anything not starting with "http" counts as relative, so with base B the URL
                // "api/odds" becomes "B/api/odds".
                val baseUrl = GlobalState.getBaseUrl()

                "$baseUrl/${payload.url}"  // Construct full URL
            } else {
                payload.url
            }

            httpLoader.executeRequest(fullUrl, options)

        } catch (e: JsonSyntaxException) {
            // Only malformed JSON is caught here; it is logged together with the raw message, and
            // no request is made.
            GlobalState.AppLogger.logger.log(
                "Error decoding loader payload",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (e.message ?: ""),
                    "SportsUI message" to message
                )
            )
        }
    }
}
