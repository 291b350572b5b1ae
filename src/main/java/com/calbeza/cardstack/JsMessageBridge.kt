/*
 * Receives string messages from a WebViewCard's web content, decodes each into an ExtraPayload and
 * acts on its message field. "NAV" navigates to a URL, "LOGIN" shows the login overlay, and
 * "REFERAFRIEND" fetches share content over HTTP. A successful fetch is decoded as UTF-8 JSON into
 * ShareContent and shared with the card's context, and a failed fetch is logged. card is a
 * nullable var, so once it is cleared a late share response is dropped.
 */
package com.calbeza.cardstack

import android.content.Context
import android.view.View
import app.launcher.LoginModuleHook
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.sharemodule.ShareModule
import logging.LogLevel
import kotlin.text.Charsets

class JsMessageBridge(card: WebViewCard) : MessageHandler {

    var card: WebViewCard? = card

    override fun postMessage(message: String) {
        // An empty message is ignored before any decoding.
        if (message == "") { return }
        // A decode failure is logged with the exception message, or an empty string, and the
        // message is then dropped, just as a null decode result is.
        val extraPayload = try {
            JsonUtil.fromString<ExtraPayload>(message, ExtraPayload::class.java)
        } catch (exception: Exception) {
            GlobalState.logger.log(
                "Failed to decode ExtraPayload",
                LogLevel.ERROR,
                mapOf("Error" to (exception.message ?: ""))
            )
            null
        } ?: return
        // Values other than the three cases below do nothing.
        when (extraPayload.message) {
            "NAV" -> {
                // A NAV message without a url is ignored.
                val url = extraPayload.url ?: return
                AppNavigationManager.navigateTo(url)
            }

            "REFERAFRIEND" -> {
                HttpLoader().apply {
                    executeRequest(
                        "${GlobalState.getBaseUrl()}/uireferafriendapi/getsharecontent",
                        HttpLoader.RequestOptions()
                    )
                    // Bound method references route the response to this bridge: bytes go to the
                    // share flow and error text goes to the log.
                    bytesCallback = this@JsMessageBridge::onShareContentLoaded
                    errorMessageCallback = this@JsMessageBridge::reportLoadError
                }
            }

            "LOGIN" -> {
                LoginModuleHook.getInstance().showLoginOverlay()
            }
        }
    }

    private fun onShareContentLoaded(bytes: ByteArray) {
        shareContent(bytes)
    }

    private fun reportLoadError(message: String) {
        logLoadError(message)
    }

    private fun shareContent(bytes: ByteArray) {
        // If the card has been cleared or has no context, the fetched content is discarded.
        val context = card?.context ?: return
        val content = JsonUtil.fromString<ShareModule.ShareContent>(
            String(bytes, Charsets.UTF_8), ShareModule.ShareContent::class.java
        )
        ShareModule.shareRaf(context, content)
    }

    private fun logLoadError(message: String) {
        GlobalState.logger.log(
            "Error trying to get data from /getsharecontent",
            LogLevel.ERROR,
            mapOf("Error" to message)
        )
    }
}
