/*
 * Hosts a web game in a tile view. On first attach it configures the WebView for JavaScript, DOM
 * storage, third-party cookies and multiple windows, bridges every `JsMessageType` to a JavaScript
 * interface, and replays any deferred navigation. Popup requests go through `chromeClient`, which
 * captures the new window's first URL with a throwaway WebView. URLs whose host is on the allow
 * list open in an external activity; the rest load in this view. Delegates are told the page
 * reloaded only after `initialised` is set.
 */
package com.calbeza.cardstack

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.DelegatingWebViewClient
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.WebViewMessageBridge
import config2.RemoteConfig
import logfields.LogFieldFactory as LogFields
import logging.LogLevel

class WebGameView(context: Context) : InjectedTileView(context) {

    lateinit var remoteConfig: RemoteConfig

    /**
     * Each entry matches its exact host or any subdomain of it.
     */
    private val allowedHosts = listOf(
        "external-helpfiles.ext.nyxop.net",
        "dqxg5wi5d9wvb.cloudfront.net",
        "gdm-eu-stage.ext.nyxop.net",
        "ordenacionjuego.es",
    )

    private val chromeClient = object : WebChromeClient() {
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // Returning false declines the new window when the message carries no transport.
            val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false

            // Create a temporary WebView only to capture the candidate URL.
            val tempWebView = view?.context?.let { WebView(it) }
            tempWebView?.webViewClient = object : WebViewClient() {
                override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                    // The blank page is skipped so the temporary view keeps waiting for the real
                    // target URL.
                    if (url == "about:blank") return

                    // Stops the temporary view from fetching the page; only the URL is needed.
                    webView?.stopLoading()

                    if (matchesAllowedHost(url)) {
                        // Allowed URL - open in external browser
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        webView?.context?.startActivity(intent)
                    } else if (url != null) {
                        // Not allowed - load this URL in the current WebView
                        loadUrl(url)
                    }

                    // The temporary WebView is no longer needed once the URL is captured
                    webView?.let { wv -> wv.post { wv.destroy() } }
                }
            }

            // Handing the temporary view to the transport and sending the message makes WebView
            // load the popup into it; returning true reports that a window was created.
            transport.webView = tempWebView
            resultMsg?.sendToTarget()
            return true
        }
    }

    private fun matchesAllowedHost(url: String?): Boolean {
        return try {
            val host = Uri.parse(url).host ?: return false
            allowedHosts.any { allowed ->
                host == allowed || host.endsWith(".$allowed")
            }
        } catch (e: Exception) {
            // Any exception while parsing is logged and treated as not allowed.
            GlobalState.logger.log("Error parsing url from Light and Wonder", LogLevel.ERROR, LogFields.of("Error", e.toString()))
            false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFirstAttach() {
        // An existing client is kept; one is created only on the first attach without one.
        webviewClient = webviewClient ?: DelegatingWebViewClient(this)

        webview.onScrollHandler = onScrollHandler
        webview.webViewClient = webviewClient!!
        webview.webChromeClient = chromeClient
        webview.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            builtInZoomControls = false
            setSupportZoom(false)
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
            userAgentString = customUserAgent
            textZoom = 100
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }

        // Enable third-party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)

        webview.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webview.setBackgroundColor(Color.TRANSPARENT)

        // One bridge per message type is registered. The whole set is then exposed to page scripts
        // as "androidMessageHandlers" before any deferred URL is loaded.
        JsMessageType.entries.forEach { type ->
            messageHandlers.registerHandler(type, WebViewMessageBridge(type, this))
        }
        webview.addJavascriptInterface(messageHandlers, "androidMessageHandlers")
        addView(webview, -1)

        AppEventLogger.instance.addWebInterface(webview)

        // Process deferred navigation
        if (shouldNavUrl.isNotEmpty()) {
            loadUrl(shouldNavUrl)
            shouldNavUrl = ""
        } else if (shouldNavHash.isNotEmpty()) {
            loadHash(shouldNavHash)
            shouldNavHash = ""
        }

        requestChildUpdate()
        markFrameInvalidated()
        // Set before notifying delegates, so their reload handlers see the view as initialised.
        initialised = true
        delegates.forEach { it.onPageReload() }

        webview.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
