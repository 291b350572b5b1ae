/*
 * Forwards WebView page events and URL-loading decisions to a WebViewDelegate, and keeps an
 * isLoading flag for the current page. Page start sets isLoading before the delegate is told, and
 * page finish clears it. Errors reach the delegate after the base handler has run.
 */
package com.calbeza.gen6.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class DelegatingWebViewClient(private val delegate: WebViewDelegate): WebViewClient() {
    var isLoading: Boolean = false

    final override fun onPageFinished(view: WebView?, url: String?) {
        isLoading = false
        url?.let { delegate.onPageFinished(it) }
        super.onPageFinished(view, url)
    }

    final override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isLoading = true
        url?.let { delegate.onPageStarted(it) }
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        delegate.onPageError()
    }


    final override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request gives the URL string "null" and counts as a main-frame load; when the
        // delegate declines, the base WebViewClient makes the decision.
        return if (delegate.shouldOverrideUrl(request?.url.toString(), request?.isForMainFrame ?: true)) {
            true
        } else super.shouldOverrideUrlLoading(view, request)
    }

    final override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let { delegate.shouldOverrideUrl(it, true) }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
