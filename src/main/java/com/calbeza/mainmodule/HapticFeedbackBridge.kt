package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.Haptics

/**
 * ns_appconsolemodule_app.haptic: plays the feedback the page names (success, warning, error,
 * longPress); anything else plays the selection tick.
 */
internal class HapticFeedbackBridge(private val webView: BridgedWebView) : MessageHandler {
    override fun postMessage(message: String) {
        when (message.trim().trim('"').lowercase()) {
            "success" -> Haptics.playSuccess(webView)
            "warning" -> Haptics.playWarning(webView)
            "error" -> Haptics.playError(webView)
            "longpress" -> Haptics.playLongPress(webView)
            else -> Haptics.playSelection(webView)
        }
    }
}
