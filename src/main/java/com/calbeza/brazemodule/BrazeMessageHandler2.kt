/*
 * Relays Braze in-app message decisions between native code and a web page. sendCanPresentMessage
 * asks the page whether a message may be shown: for the "Casino" source it posts a JSON payload
 * with window.postMessage, and otherwise it calls a named native callback. The page's reply
 * arrives as bytes in onData, is parsed, and goes to onDisplayChoiceReceived, which tells
 * BrazeModule to present the message. While ReloadManager reports a reload, the latest request is
 * held in pendingMessage and resent from onReloadEnded. sourceName must be set before webView is
 * assigned, because the setter reads it to decide which handlers to register.
 */
package com.calbeza.brazemodule

import com.calbeza.cardstack.Replayable
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadError
import com.calbeza.mainmodule.reload.ReloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel
import reloading.ReloadType

/**
 * Handles Braze in-app message processing and responses.
 */

class BrazeMessageHandler2(card: BrazeModule) : WebBridgeListener,
    ReloadDelegate {

    /**
     * When this is null, onMessage only logs an error, and onDisplayChoiceReceived parses and logs
     * the choice but acts on nothing.
     */
    public var brazeModule: BrazeModule? = card;
    /**
     * Set by onReloadBegin and cleared by onReloadEnded. While it is true, sendCanPresentMessage
     * stores the request instead of sending it.
     */
    private var reloadInProgress = false
    private val casinoSource = "Casino"
    /**
     * Read at three points: when webView is assigned, in detachWebView, and when the send
     * coroutine runs. Changing it after webView is assigned does not register or unregister the
     * Braze handler.
     */
    public var sourceName = ""
    public var webView: BridgedWebView? = null
        set(value) {
            if (value != null) {
                value.addDelegate(this)
            }
            // The Braze message handler is registered only if sourceName already equals "Casino"
            // at the moment of assignment.
            if (sourceName == casinoSource) {
                if (value != null) {
                    value.registerMessageHandler(BrazeMessageHandler(this), JsMessageType.Braze)
                }
            }

            // Assigning null skips both registrations and only clears the field, which is how
            // detachWebView ends.
            field = value
        }

    /**
     * Holds at most one request, so a newer call overwrites an older queued one. Empty strings
     * mean nothing is pending.
     */
    private val pendingMessage = mutableMapOf<String, String>(
        "communicationType" to "",
        "messageId" to ""
    )

    init {
        // Registers at construction, so reload callbacks toggle reloadInProgress even before any
        // web view is attached.
        ReloadManager.instance.addDelegate(this)
    }

    /**
     * Detaches the WebView and removes all associated binding(s).
     */
    public fun detachWebView() {
        val attachedWebView = webView ?: return
        attachedWebView.removeDelegate(this)
        if (sourceName == casinoSource) {
            // Mirrors the setter's registration, so it depends on sourceName being unchanged since
            // the view was attached.
            attachedWebView.unregisterMessageHandler(JsMessageType.Braze)
        }
        sourceName = ""
        webView = null
    }


    /**
     * Send a message to the webview
     * */
    public fun sendCanPresentMessage(communicationType: String, messageId: String) {

        // Captured in a local so the coroutine below keeps using this view even if detachWebView
        // clears the field first.
        val webviewForBraze = webView

        if (webviewForBraze == null) {
            GlobalState.logger.log(
                "Braze - BrazeMessageHandler - webview for braze is not set",
                LogLevel.ERROR
            )
            return
        }

        // Set current pending message
        pendingMessage["communicationType"] =  communicationType
        pendingMessage["messageId"] = messageId

        // Queue messages while a reload is in progress
        if (reloadInProgress) {
            // The request was stored just above, so onReloadEnded can resend it once the reload
            // finishes.
            GlobalState.logger.log(
                "Braze - BrazeMessageHandler - Pausing sending message to web due to reload",
                LogLevel.INFO, mapOf(
                    "Username" to GlobalState.lazyHandlerTwo.username,
                    "Braze ID" to GlobalState.lazyHandlerTwo.brazeId,
                    "Communication type" to communicationType,
                    "Message ID" to messageId
                )
            )
            return
        }


        // Cleared before the message goes out so a later onReloadEnded does not send it a second
        // time.
        pendingMessage["communicationType"] = ""
        pendingMessage["messageId"] = ""

        GlobalState.logger.log(
            "Braze - BrazeMessageHandler - sending message to web",
            LogLevel.INFO, mapOf(
                "Username" to GlobalState.lazyHandlerTwo.username,
                "Braze ID" to GlobalState.lazyHandlerTwo.brazeId,
                "Communication type" to communicationType,
                "Message ID" to messageId
            )
        )

        // Evaluation is posted to the main dispatcher. sourceName is read when the coroutine runs,
        // not when the call is made.
        CoroutineScope(Dispatchers.Main).launch {
            if (sourceName == casinoSource) {
                sendCasinoMessage(webviewForBraze, communicationType, messageId)
            } else {
                // Create the message
                val callback = "${NativeCallbacks.nameOf(NativeAppCallback.BrazeCanPresentInAppMessage)}" +
                        "({ \"communication_type_id\": \"${escapeJs(communicationType)}\", \"message_id\": \"${escapeJs(messageId)}\"})"

                // Send the message
                webviewForBraze.evaluateJavaScript(callback)
            }
        }



    }

    /**
     * Launches its own main-thread coroutine. The catch covers both JSON encoding and the
     * evaluateJavaScript call; any failure is only logged and the request is not kept for a retry.
     */
    private fun sendCasinoMessage(
        webView: BridgedWebView,
        communicationType: String,
        messageId: String
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val payload = BrazeCanPresentPayload(
                    communication_type_id = communicationType,
                    message_id = messageId,
                    message = "ns_brazemodule_app.brazeCanPresentInAppMessage"
                )
                    .let { JsonUtil.toJson(it) }

                // The JSON text is embedded as a JavaScript object literal, turned back into a
                // string by JSON.stringify, and posted to the page's own window with target origin
                // "*".
                webView.evaluateJavaScript("window.postMessage(JSON.stringify($payload), \"*\")")
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Braze - BrazeMessageHandler - The following error occurred whilst attempting to encode the payload data for BrazeCanPresentInAppMessage",
                    LogLevel.ERROR, mapOf("Error" to e.toString())
                )
            }
        }
    }

    // Escapes a value so it can be placed inside a double-quoted JavaScript string literal.
    private fun escapeJs(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")

    /**
     * Processes the display choice the website returned for an in-app message.
     * */
    public fun onDisplayChoiceReceived(
        message: BrazePresentInAppMessagePayload
    ) {

        val action = message.action
        val messageId = message.message_id

        // A missing or empty action or id only produces a warning, and BrazeModule is not called.
        if (action.isNullOrEmpty() || messageId.isNullOrEmpty()) {
            GlobalState.logger.log(
                "Braze - BrazeMessageHandler - message is empty",
                LogLevel.WARN
            )
        } else {

            GlobalState.logger.log(
                "Braze - BrazeMessageHandler - webview responded with display choice",
                LogLevel.INFO,
                mapOf<String, String>(
                    "Username" to GlobalState.lazyHandlerTwo.username,
                    "Braze ID" to GlobalState.lazyHandlerTwo.brazeId,
                    "Action" to action,
                    "Message ID" to messageId
                )
            )

            CoroutineScope(Dispatchers.Main).launch {
                brazeModule?.let {
                    // Both "now" and "discard" add the id to a BrazeModule set before calling
                    // presentInAppMessage with it. They differ only in which set receives the id.
                    // "reenqueue" and unknown actions present nothing.
                    when (action) {

                        "now" -> {
                            it.getMessageIds().add(messageId)
                            it.presentInAppMessage(messageId)
                        }

                        "discard" -> {
                            it.getPendingMessageIds().add(messageId)
                            it.presentInAppMessage(messageId)
                        }
                        "reenqueue" -> {
                            // Nothing to do
                        }
                        else -> {
                            GlobalState.logger.log(
                                "Braze - BrazeMessageHandler - Unknown display choice from BrazeCanPresentInAppMessage",
                                LogLevel.ERROR,
                                mapOf("Action" to action)
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val STABILITY_FLAGS = 0x8
    }

    /**
     * Handles messages from the webview.
     * Forwards to the listener to be processed on the main thread.
     * */
    override fun onMessage (type: JsMessageType, message: String) {
        // Captured once so the coroutine uses the module that was present when the message
        // arrived.
        val handler = brazeModule
        if (handler == null) {
            GlobalState.logger.log("Braze - BrazeMessageHandler - No braze Module available for processing Braze messages", LogLevel.ERROR)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Only the two priority-display notifications are forwarded. Every other message type
            // is ignored.
            when (type) {
                JsMessageType.BrazeDidFinishPriorityMessageDisplay -> {
                    handler.didFinishPriorityMessageDisplay()
                }
                JsMessageType.BrazeWillDisplayPriorityMessage -> {
                    handler.willDisplayPriorityMessage()
                }
                else -> {}
            }
        }
    }

    /**
     * Convert the data to a BrazePresentInAppMessagePayload.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        when (type) {
            // Only present-result data is parsed. Data of any other type is dropped without
            // logging.
            JsMessageType.BrazePresentInAppMessageResult -> {
                try {

                    GlobalState.logger.log(
                        "Braze - BrazeMessageHandler - webview received message data",
                        LogLevel.INFO, mapOf(
                            "Username" to GlobalState.lazyHandlerTwo.username,
                            "Braze ID" to GlobalState.lazyHandlerTwo.brazeId,
                            "Data" to data.toString()
                        )
                    )


                    // String(data) decodes the bytes as UTF-8, and the parse runs on the calling
                    // thread before the result is handed to the main thread.
                    // Convert the byte array to a JSON string and then to a BrazePresentInAppMessagePayload object
                    val payload = JsonUtil.fromString(String(data), BrazePresentInAppMessagePayload::class.java)
                    // onDisplayChoiceReceived launches a further main coroutine itself, so
                    // BrazeModule is called two dispatches after the parse.
                    CoroutineScope(Dispatchers.Main).launch {
                            onDisplayChoiceReceived(payload)
                    }

                } catch (error: Exception) {
                    // Could not parse data
                    GlobalState.logger.log(
                        "Braze - BrazeMessageHandler - Unable to parse BrazePresentInAppMessagePayload data",
                        LogLevel.ERROR,
                        mapOf("Data" to data.toString())
                    )
                }
            }
            else -> {}
        }
    }

    /*
    Interface overrides
     */
    override fun onWebPageReady() {}
    override fun onPageReload() {}
    override fun onSuspendChanged(suspended: Boolean) {}
    override fun onWebViewPause() {}
    override fun onFinishLoad() {}
    override fun onWebViewClose() {}
    override fun onReloadBegin() {
        // From here until onReloadEnded, new requests are stored in pendingMessage instead of
        // being sent.
        reloadInProgress = true
    }
    override fun onDataCleared() {}
    override fun onTabSwitched(tab: NavigationTab, content: Replayable?) {}

    /**
     * Handle pending messages on reload if applicable
     */
    override fun onReloadEnded(type: ReloadType, result: Pair<Boolean, ReloadError?>) {
        // Cleared before the resend below, otherwise sendCanPresentMessage would queue the message
        // again.
        reloadInProgress = false
        val messageCommunication = pendingMessage["communicationType"]
        val messageId = pendingMessage["messageId"]
        // For example, a request for type "3" with id "abc" made during a reload is sent here. If
        // nothing was queued, both values are empty and nothing is sent. The reload result is not
        // checked.
        if (!messageCommunication.isNullOrEmpty() && !messageId.isNullOrEmpty()) {
            sendCanPresentMessage(messageCommunication, messageId)
        }
    }
}
