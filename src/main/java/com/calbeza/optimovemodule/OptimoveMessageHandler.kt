/*
 * Decides whether an Optimove in-app message may be shown by asking the web page through a bridged
 * web view, then passes the page's answer to a stored completion. sendCanPresentMessage saves the
 * completion and parameters. While a reload is running (the flag set in onReloadBegin) it holds
 * them; otherwise it injects JavaScript, using window.postMessage on the casino channel and a
 * named native callback elsewhere. The page replies through onData with a JSON payload, which
 * websiteDidRespondWithDisplayChoice maps to true, false or no call. onReloadEnded resends a held
 * request, and onMessage suspends or resumes in-app display on the module around priority
 * messages.
 */
package com.calbeza.optimovemodule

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

class OptimoveMessageHandler(optimove: OptimoveModule) : WebBridgeListener, ReloadDelegate {

    /**
     * Completion of the latest request; each sendCanPresentMessage call with a web view set
     * replaces it, and it stays stored after being invoked.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null
    /**
     * True from onReloadBegin until onReloadEnded; while set, requests are held in pendingParams
     * instead of being sent.
     */
    private var reloadPaused : Boolean = false
    /**
     * Request held during a reload; empty strings mean nothing is held, because onReloadEnded
     * resends only when both values are non-empty.
     */
    private var pendingParams: MutableMap<String, String> = mutableMapOf("communicationType" to "", "messageId" to "")
    private val casinoTag:String = "Casino"

    var optimoveModule: OptimoveModule? = optimove
    var webView: BridgedWebView? = null
        set(value) {
            // The in-app handler is registered only if activeChannel already equals casinoTag when
            // this setter runs, so activeChannel must be assigned before webView.
            value?.addDelegate(this)
            // set message handler
            if( activeChannel == casinoTag ) {
                value?.registerMessageHandler(OptimoveMessageBridge(this), JsMessageType.InAppMessages)
            }
            field = value
        }

    var activeChannel: String = ""


    init {
        // Registers with the shared ReloadManager so that reload begin and end toggle
        // reloadPaused.
        ReloadManager.instance.addDelegate(this)
    }

    override fun onWebPageReady() {}

    override fun onMessage(type: JsMessageType, message: String) {
        val module = optimoveModule
        if (module == null) {
            GlobalState.logger.log(
                "Optimove - OptimoveMessageHandler - No braze Module available for processing Optimove messages",
                LogLevel.ERROR
            )
            return
        }

        // WillDisplayPriorityMessage suspends in-app display on the module and
        // DidFinishPriorityMessageDisplay resumes it, both on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            when (type) {
                JsMessageType.DidFinishPriorityMessageDisplay -> {
                    module.resumeInApp()
                }
                JsMessageType.WillDisplayPriorityMessage -> {
                    module.suspendInApp()
                }
                else -> {
                    // Unknown message type - ignore
                }
            }
        }
    }

    override fun onPageReload() {

    }

    override fun onWebViewUrlChanged(newUrl: String, oldUrl: String) {
        super.onWebViewUrlChanged(newUrl, oldUrl)
    }

    override fun onReloadBegin() {
        reloadPaused = true
    }

    override fun onReloadEnded(type: ReloadType, currentPage: Pair<Boolean, ReloadError?>) {
        // The flag is cleared before resending so that sendCanPresentMessage does not hold the
        // request again.
        reloadPaused = false

        val communicationType : String? = pendingParams["communicationType"]
        val messsageId : String? = pendingParams["messageId"]
        // With no stored completion, a held request is dropped.
        val whichCallback = pendingCallback ?: return

        // Example: a request for ("5", "m1") during a reload is held; here both values are
        // non-empty, so it is sent, and sendCanPresentMessage then resets them to empty.
        if( !communicationType.isNullOrEmpty() && !messsageId.isNullOrEmpty() ) {
            sendCanPresentMessage(communicationType, messsageId, whichCallback)
        }
    }

    override fun onSuspendChanged(suspended: Boolean) {

    }

    override fun onWebViewPause() {

    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        // The bytes are decoded as UTF-8 JSON. A parse failure is logged with the raw text and no
        // completion is invoked.
        when (type) {
            JsMessageType.PresentInAppMessageResult -> {
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val message : OptimovePresentInAppMessagePayload =
                            JsonUtil.fromString(String(data, Charsets.UTF_8), OptimovePresentInAppMessagePayload::class.java)
                        websiteDidRespondWithDisplayChoice(message)
                    } catch (exception: Exception) {
                        GlobalState.logger.log(
                            "Optimove - OptimoveMessageHandler - Unable to parse OptimovePresentInAppMessagePayload data",
                            LogLevel.ERROR,
                            mapOf("data:" to String(data, Charsets.UTF_8))
                        )
                    }
                }
            }
            else -> {
                // Ignore unknown data types
            }
        }
    }

    override fun onFinishLoad() {

    }

    override fun onWebViewClose() {

    }


    override fun onTabSwitched(tab: NavigationTab, content: Replayable?) {

    }

    override fun shouldHandleUrl(url: String): Boolean {
        super.shouldHandleUrl(url)
        return false
    }

    override fun onDataCleared() {

    }

    fun detachWebView() {
        // Returns when no web view is attached.
        val web = webView ?: return
        web.removeDelegate(this)
        // The handler is unregistered before activeChannel is reset, because the check depends on
        // the channel still being the casino one.
        if (activeChannel == casinoTag) {
            web.unregisterMessageHandler(JsMessageType.InAppMessages)
        }
        activeChannel = ""
        webView = null
    }

    fun sendCanPresentMessage(communicationType: String, messageId: String, completion: (Boolean) -> Unit) {

        // Without a web view the completion is not stored and is never invoked.
        val web = webView ?: run {
            GlobalState.logger.log(
                "Optimove - OptimoveMessageHandler - webview for Optimove is not set",
                LogLevel.ERROR
            )
            return
        }

        // Stored before the reload check so that a held request can later be resumed with this
        // completion.
        pendingCallback = completion

        pendingParams["communicationType"] = communicationType
        pendingParams["messageId"] = messageId

        if ( reloadPaused ) {
            GlobalState.logger.log(
                "Optimove - OptimoveMessageHandler - Pausing sending message to web due to reload",
                LogLevel.INFO,
                mapOf(
                    "username:" to GlobalState.lazyHandlerTwo.username,
                    "brazeId:" to GlobalState.lazyHandlerTwo.brazeId,
                    "communicationType:" to communicationType,
                    "messageId:" to messageId
                )
            )
            return
        }

        // Cleared before sending so that a later onReloadEnded does not deliver the same request a
        // second time.
        pendingParams["communicationType"] = ""
        pendingParams["messageId"] = ""

        GlobalState.logger.log(
            "Optimove - OptimoveMessageHandler - sending message to web",
            LogLevel.INFO,
            mapOf(
                "username:" to GlobalState.lazyHandlerTwo.username,
                "brazeId:" to GlobalState.lazyHandlerTwo.brazeId,
                "communicationType:" to communicationType,
                "messageId:" to messageId
            )
        )

        CoroutineScope(Dispatchers.Main).launch {
            // The casino channel posts a message object; other channels call the named native
            // callback directly.
            if (activeChannel == casinoTag) {
                sendCasinoMessage(web, communicationType, messageId)
                return@launch
            }

            // Example: ("7", "m1") becomes a call to the CanPresentInAppMessage callback name with
            // { "communication_type_id": "7", "message_id": "m1"} as its argument.
            val jsonPayload =
                NativeCallbacks.nameOf(NativeAppCallback.CanPresentInAppMessage) +
                        "({ \"communication_type_id\": \"${escapeForJs(communicationType)}\", \"message_id\": \"${escapeForJs(messageId)}" + "\"})"
            web.evaluateJavaScript(jsonPayload)
        }
    }

    // Escapes a value for embedding inside a double-quoted JavaScript string literal
    private fun escapeForJs(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")

    fun websiteDidRespondWithDisplayChoice(message: OptimovePresentInAppMessagePayload) {

        val action = message.action
        val messageId = message.message_id

        // A reply missing either field is logged as a warning and leaves the pending completion
        // untouched.
        if (action.isNullOrEmpty() || messageId.isNullOrEmpty()) {
            GlobalState.logger.log(
                "Optimove - OptimoveMessageHandler - message is empty",
                LogLevel.WARN
            )
            return
        }

        GlobalState.logger.log(
            "Optimove - OptimoveMessageHandler - webview responded with display choice",
            LogLevel.INFO,
            mapOf(
                "username:" to GlobalState.lazyHandlerTwo.username,
                "brazeId:" to GlobalState.lazyHandlerTwo.brazeId,
                "action:" to action,
                "messageId:" to messageId
            )
        )

        // The reply's message_id is not compared with the pending request; whichever completion is
        // stored receives the answer.
        val whichCallback = pendingCallback

        whichCallback ?: return

        CoroutineScope(Dispatchers.Main).launch {
            // If the module has been cleared by the time this runs, the completion is not invoked.
            optimoveModule ?: return@launch

            when (action) {
                "now" -> { // present now
                    whichCallback(true)
                }
                "discard" -> { // discard message
                    whichCallback(false)
                }
                "reenqueue" -> { // present later
                    // do nothing
                }
                else -> {
                    GlobalState.logger.log(
                        "Optimove - OptimoveMessageHandler - Unknown display choice from CanPresentInAppMessage",
                        LogLevel.ERROR,
                        mapOf("action:" to action)
                    )
                }
            }
        }
    }

    /**
     * Serializes the payload with JsonUtil, inlines it as a JavaScript object literal, stringifies
     * it in the page and posts it with target origin "*". An encoding exception is logged and
     * nothing is sent.
     */
    private fun sendCasinoMessage(webView: BridgedWebView, communicationType: String, messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val payloadData =
                    OptimoveCanPresentPayload(
                        communication_type_id = communicationType,
                        message_id =  messageId,
                        message =  "ns_optimovemodule_app.canPresentInAppMessage"
                    )
                val jsonPayload = "window.postMessage(JSON.stringify(${JsonUtil.toJson(payloadData)}), \"*\")"
                // Send the JSON message to JS
                webView.evaluateJavaScript(jsonPayload)
            } catch (ex: Exception) {
                GlobalState.logger.log(
                    "Optimove - OptimoveMessageHandler - The following error occurred whilst attempting to encode the payload data for CanPresentInAppMessage",
                    LogLevel.ERROR,
                    mapOf("error:" to (ex.message ?: ""))
                )
            }
        }
    }
}
