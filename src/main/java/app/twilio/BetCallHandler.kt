/*
 * Routes bridge messages from registered web views to the call facade, and pushes call-state
 * changes back into every registered view as JavaScript calls. addWebview stores a view and
 * subscribes this handler to its messages; onData then dispatches each message by type. Starting,
 * ending and speaker requests go through the TwilioCallFacade singleton. Connect, disconnect and
 * speaker results come back through callbacks that evaluate a script in each stored view. The
 * single instance subscribes for disconnect notices when it is constructed.
 */
package app.twilio

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.twiliomodule.BetcallPayload
import logfields.LogFieldFactory
import logging.LogLevel

class BetCallHandler : WebBridgeListener {

    /**
     * Each view in this list receives every callback script; this class only adds views and never
     * removes them.
     */
    private var webviews: ArrayList<BridgedWebView> = ArrayList()

    /**
     * The response is ignored; the script is the callback name mapped for TwilioDisconnected
     * followed by "()".
     */
    private fun notifyDisconnectedWebviews(res: TwilioBaseResponse) {
        for (webview in webviews) {
            webview.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.TwilioDisconnected)}()")
        }
    }

    private fun notifyConnectedWebviews(res: TwilioBaseResponse) {
        for (webview in webviews) {
            webview.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.TwilioConnected)}()")
        }
    }

    private fun doNothing(res: TwilioBaseResponse) {

    }

    /**
     * The list allows duplicates, so registering the same view twice makes it receive every script
     * twice.
     */
    fun addWebview(webview: BridgedWebView) {
        webviews.add(webview)
        webview.addDelegate(this)
    }

    /**
     * Message types other than these four are ignored.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        when (type) {
            JsMessageType.BetCallCall -> handleCall(data)
            JsMessageType.BetCallEndCall -> endCall()
            JsMessageType.BetCallToggleSpeaker -> toggleSpeaker()
            JsMessageType.BetCallIsSpeakerOn -> handleSpeakerState(data)
            else -> Unit
        }
    }

    /**
     * The speaker toggle is routed through resetCallState, which calls toggleSpeaker on the
     * manager.
     */
    private fun toggleSpeaker() {
        TwilioCallFacade.getInstance().resetCallState()
    }

    /**
     * The payload is UTF-8 JSON. A parse failure, a missing number or a missing token each log an
     * error and return without starting a call. On success, notifyConnectedWebviews becomes the
     * connect completion.
     */
    private fun handleCall(data: ByteArray) {
        val payload: BetcallPayload? = try {
            JsonUtil.fromString(String(data, Charsets.UTF_8), BetcallPayload::class.java)
        } catch (e: Exception) {
            GlobalState.getLogger().log("Failed to decode BetcallPayload", LogLevel.ERROR, LogFieldFactory.of("Error", e.message ?: ""))
            null
        }

        if (payload == null) {
            GlobalState.getLogger().log("BetCall call failed, unable to parse client request", LogLevel.ERROR, LogFieldFactory.of("Token", ""))
            return
        }

        val number = payload.number ?: run {
            GlobalState.getLogger().log("BetCall call failed, unable to parse client request", LogLevel.ERROR, LogFieldFactory.of("Token", payload.token ?: ""))
            return
        }

        val token = payload.token ?: run {
            GlobalState.getLogger().log("BetCall call failed, unable to parse client request", LogLevel.ERROR, LogFieldFactory.of("Token", payload.token ?: ""))
            return
        }

        TwilioCallFacade.getInstance().startCall(number, token, this::notifyConnectedWebviews)
    }

    private fun handleSpeakerState(data: ByteArray) {
        val payload: BetcallPayload? = try {
            JsonUtil.fromString(String(data, Charsets.UTF_8), BetcallPayload::class.java)
        } catch (e: Exception) {
            GlobalState.getLogger().log("Failed to decode BetcallPayload", LogLevel.ERROR, LogFieldFactory.of("Error", e.message ?: ""))
            null
        }

        if (payload == null) {
            return
        }

        // Each query registers its own subscriber, and the result goes to the callback named in
        // this payload.
        TwilioCallFacade.getInstance().subscribeSpeaker { on ->
            invokeCallback(payload, on)
        }
    }

    /**
     * The disconnected script is sent right after hang-up is requested, without waiting for the
     * manager. Passing doNothing replaces the disconnect callback that init stored in the manager.
     */
    private fun endCall() {
        TwilioCallFacade.getInstance().hangUp(this::doNothing)

        for (webview in webviews) {
            webview.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.TwilioDisconnected)}()")
        }
    }

    private fun invokeCallback(payload: BetcallPayload, state: Boolean) {
        for (webview in webviews) {
            // For example, callback "onSpeaker" with state true evaluates "onSpeaker(true)" in
            // every view.
            webview.evaluateJavaScript("${payload.callback ?: ""}($state)")
        }
    }

    override fun onPageLoadStarted() {

    }

    override fun onFinishLoad() {

    }

    override fun onSuspendChanged(suspended: Boolean) {

    }

    override fun onPageLoadError() {

    }

    fun onWebViewShown() {

    }

    fun onWebViewHidden() {

    }

    companion object {
        /**
         * Built eagerly, so the init block's subscription runs when the companion is initialized.
         */
        private val INSTANCE = BetCallHandler()

        fun getInstance(): BetCallHandler {
            return INSTANCE
        }

        // Releases the call sounds only once at least one webview has been registered.
        fun releaseAudio() {
            if (BetCallHandler.getInstance().webviews.size == 0) {
                return
            }

            TwilioCallManager.getInstance().audioController?.release()
        }
    }

    /**
     * Both this call and hangUp write the manager's single disconnect field, so whichever runs
     * last receives the disconnect result.
     */
    init {
        TwilioCallFacade.getInstance().subscribeCallbacks(this::notifyDisconnectedWebviews)
    }
}
