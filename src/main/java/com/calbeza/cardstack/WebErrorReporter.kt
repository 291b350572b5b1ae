/*
 * A web view client that logs load failures and HTTP error responses at error level, then hands
 * each of these callbacks to its superclass. Each kind of logging has its own flag, set by
 * onConfigUpdated. A flag turns on when the matching update string contains the configured domain
 * host. Until such an update arrives, nothing is logged. shouldInterceptRequest only defers to the
 * superclass.
 */
package com.calbeza.cardstack

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.DelegatingWebViewClient
import com.calbeza.gen6.ui.WebViewDelegate
import logging.LogLevel

/**
 * Logs webview load and HTTP errors when logging for them is enabled
 * by the stem's update data.
 */
internal class WebErrorReporter(delegate: WebViewDelegate) : DelegatingWebViewClient(delegate), LifecycleListener {

    /**
     * Both flags stay off until onConfigUpdated finds matching values.
     */
    private var loadErrorLogging = false
    private var httpErrorLogging = false

    override fun onConfigUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val instanceLoggingValue = updateData.getString(ComponentRegistry.webviewErrorLogging)
        // A missing key keeps the last setting. A value that lacks the host switches the flag back
        // off.
        instanceLoggingValue?.let {
            // This is a case-sensitive substring test, so the host may appear anywhere in the
            // value.
            loadErrorLogging = it.contains(GlobalState.config.domain.host )
        }
        val apiLoggingValue = updateData.getString(ComponentRegistry.webviewHttpErrorLogging)
        apiLoggingValue?.let {
            httpErrorLogging = it.contains(GlobalState.config.domain.host )
        }
    }

    /**
     * Logs a failed resource load when load error logging is enabled.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if(loadErrorLogging) {
            // A null error or request is logged as the text "null", because toString is called on
            // the nullable result; a missing title becomes an empty string.
            GlobalState.logger.log(
                "Webview Load Error",
                LogLevel.ERROR,
                mapOf(
                    Pair("Error description", error?.description.toString()),
                    Pair("Error code", error?.errorCode.toString()),
                    Pair("Webview title", view?.title ?: ""),
                    Pair("Request", request?.url.toString())
                )
            )
        }
        // Runs whether or not logging is on, so the superclass still handles every error.
        super.onReceivedError(view, request, error)
    }

    /**
     * Sent by HTTP codes that are errors, such as 404, 500 etc.
     */
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        if(httpErrorLogging) {
            // A null response logs its status as "null" and its reason phrase as an empty string.
            GlobalState.logger.log(
                "Webview HTTP Error",
                LogLevel.ERROR,
                mapOf(
                    Pair("Error description", errorResponse?.reasonPhrase ?: ""),
                    Pair("Status code", errorResponse?.statusCode.toString()),
                    Pair("Webview title", view?.title ?: ""),
                    Pair("Request", request?.url.toString())
                )
            )
        }
        // Runs whether or not logging is on, so the superclass still sees every HTTP error.
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}
