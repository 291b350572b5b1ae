/*
 * A bridged web view whose show, hide, title and reset hooks do nothing. When it first attaches,
 * it gives its inner webview a fullscreen-capable chrome client.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.cardstack.CardTitleHost
import com.calbeza.cardstack.FullscreenChromeClient
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.PopupManager

/**
 * Custom WebView with FullscreenChromeClient.
 */
class SportsWebView(context: Context) :
        BridgedWebView(context),
        CardTitleHost,
        AnimatedVisibility
{
    override var customUserAgent: String = ""

    override fun show() = Unit
    override fun hide() = Unit
    override fun onFirstAttach() {
        // Assigned before calling super, so the client is already in place when the base attach
        // work runs.
        webview.webChromeClient = chromeClient
        super.onFirstAttach()
    }

    // Built with this view as its host.
    private val chromeClient = FullscreenChromeClient(context, this)

    override val visibilityMode: PopupManager.PopupPosition = PopupManager.PopupPosition.None
    override fun setTitle(title: String) {}
    override fun onReset() {}
}
