package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.JsonUtil
import java.net.URLEncoder
import logging.EntryType
import logging.LogLevel
import org.json.JSONObject
import app.theme.ThemePresets

/**
 * ThreeDS2ChallengeView shows the members 3DS2 challenge in a UserAgentWebView, sends it the deposit details
 * and passes the result of the deposit on to the delegate.
 */
class ThreeDS2ChallengeView(context: Context, private var delegate: DepositDelegate) : ComponentView(context), AnimatedVisibility, WebBridgeListener, DepositEventListener
{
    /** The URL to navigate to for the challenge */
    internal var url: String = ""

    /** The members host placed between the members base URL and the challenge URL */
    internal var membersHost: String = ""

    /** The unique identifier used for the 3DS2.0 session created */
    internal var threeDS2SecureGUID: String = ""

    /** The amount of the deposit */
    internal var depositAmount: String = ""

    /** CV2 code of the users card, sent with the deposit message */
    internal var cv2: String? = null

    private val challengeView: UserAgentWebView = UserAgentWebView(context)

    override fun show()
    {
    }

    override fun onWebPageReady() {  }
    override fun onPageReload() { }

    override fun hide() {
    }

    /** Visibility of the overlay in the popup manager */
    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    /** Sets up the challenge web view, its message handler and the layout observer. */
    override fun onFirstAttach()
    {
        // The challenge url, built from the members base URL
        val challengeUrl = get3DS2ChallengeURL()

        // If we have an invalid state we can't do anything here
        if (threeDS2SecureGUID.isEmpty() || cv2 == null || depositAmount.isEmpty())
        {
            GlobalState.logger.log("Cannot create 3DS2 challenge because URL or GUID not set", LogLevel.ERROR)
            return
        }

        markTransparent()
        challengeView.suspended = false
        challengeView.backgroundColor = ThemePresets.PresetBrown1
        challengeView.markTransparent()
        challengeView.setAlpha(0.0f)
        challengeView.setVisible(false)

        addChild(challengeView)
        val cv2 = cv2
        if (cv2 != null)
        {
            val sendDepositMessage = ThreeDS2MessageBridge(this, challengeView, threeDS2SecureGUID, cv2, depositAmount)
            challengeView.registerMessageHandler(sendDepositMessage, JsMessageType.Members)
            UiState.registerObserver(this) { metrics ->
                width = metrics.width
                height = metrics.height

                // Fit the challenge view below the top inset
                challengeView.width = width
                challengeView.height = height - metrics.insetTop
                challengeView.y = metrics.insetTop
            }
            challengeView.loadUrl(challengeUrl)
        }
    }

    /** Shifts the view up by the top inset when there is one. */
    override fun onChildrenUpdate()
    {
        var topInset = 0.0f
        UiState.registerObserver { topInset = it.insetTop }
        if (topInset != 0.0f) { setY(-topInset) }
    }

    /**
     * Shows the challenge, fading in the dimmed background and the challenge view
     */
    override fun onDepositSuccess() {
        challengeView.setVisible(true)
        createTween({ background = Color2(0, it) }, { 0.0f }, { 0.4f }, 0.2f)
        createTween({ challengeView.setAlpha(it) }, { 0.0f }, { 1.0f }, 0.2f)
    }

    override fun onDepositFailed() {
        PopupManager.removePopup(this)
        delegate.onDepositSucceeded()
    }

    override fun onDepositCancelled() {
        PopupManager.removePopup(this)
        delegate.onDepositFailed()
    }

    override fun onDepositRetry() {
        PopupManager.removePopup(this)
    }

    /** Background colour, faded in to dim behind the challenge view */
    private var background = Color2(0, 0f)
        set(background)
        {
            field = background
            markGraphicsInvalidated()
        }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
    {
        graphics.fillRect(rect, background)
    }

    /** Cleanup */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        challengeView.unregisterMessageHandler(JsMessageType.Members)
        challengeView.destroy()
        UiState.unregisterObserver(this)
    }

    /**
     * Builds the 3DS2 challenge url from the members base URL, the members host and the encoded challenge url
     */
    private fun get3DS2ChallengeURL(): String
    {
        val url = this.url
        val membersHost: String = this.membersHost

        // TODO: Check this is the correct way of escaping the url
        val encodedHost = URLEncoder.encode(url, "utf-8")

        // If we have an invalid state we can't do anything here
        if(encodedHost.isEmpty())
        {
            GlobalState.logger.log(
                "Can't create 3DS challenge url as we're missing either our base URL or the members host",
                LogLevel.ERROR, mapOf(
                    Pair("3DS challenge url", url),
                    Pair("Members host", membersHost)
                ))
        }

        // The members base URL is the base URL with 'www' replaced by 'members'
        return "${GlobalState.getInstance().getBaseUrl().replace("www", "members")}$membersHost$encodedHost"
    }

    /**
     * Creates and posts the necessary window messages to a webview
     *
     * @param delegate Object to receive messages
     * @param wv The webview to communicate to
     * @param threeDS2GUID The tracking identifier of the 3DS2 session
     * @param cv2 CV2 code of the users card
     * @param depositAmount The amount to deposit
     */
    internal class ThreeDS2MessageBridge(
        delegate: DepositEventListener,
        private var wv: BridgedWebView,
        private var threeDS2GUID: String,
        private var cv2: String,
        private var depositAmount: String)
        : MessageHandler
    {
        /** Object to receive messages */
        var delegate: DepositEventListener = delegate

        /** JS function name from the READY message, used to post messages back to the web view */
        private var callback: String? = null

        override fun postMessage(message: String)
        {
            // Handle the message (WebView -> Native)
            handleMessage(message)
        }

        /** Posts a message to the page (Native -> WebView) through the callback the READY message named. */
        private fun sendToPage(message: String)
        {

            // Done processing, now call back the callback to allow communication from Native -> WebView [ Javascript ]
            val callback = callback
            if (callback == null)
            {
                GlobalState.logger.log(
                    "Callback not set - can't post message to members",
                    LogLevel.ERROR)

                return
            }

            // Call JS function containing JSON payload
            wv.evaluateJavaScript("$callback($message)")
        }

        /**
         * Handles a message from the web
         *
         * @param message The string containing the JSON payload
         */
        fun handleMessage(message: String?)
        {
            // Use an empty string in place of a null message
            val json = message ?: ""
            val messageBytes = json.toByteArray(Charsets.UTF_8)

            // Convert the string into a payload object
            if (json.isEmpty() || messageBytes.isEmpty())
            {
                GlobalState.logger.log(
                    "Failed to convert 3DSecure message message to data",
                    LogLevel.ERROR, mapOf(Pair("Message", message ?: "")))

                return
            }

            // Construct our object from the given json payload
            val messagePayload = try
            {
                JsonUtil.fromString(json, MembersResponsePayload::class.java)
            }
            catch (exception: Exception)
            {
                GlobalState.logger.log(
                    "Failed to decode 3DSecure message",
                    LogLevel.ERROR,
                    mapOf(
                        Pair("Error", exception.message ?: ""),
                        Pair("JSON", json)))

                return
            }

            val command = messagePayload.message
            if (command == null)
            {
                /* The decoded payload has no "message" value */
                GlobalState.logger.log(
                    "Failed to convert 3DSecure message message to data",
                    LogLevel.ERROR, mapOf(Pair("Message", message ?: "")))

                return
            }

            when (command)
            {
                "READY" -> {

                    // Check if we have a valid callback
                    val callback = messagePayload.callback
                    if (callback == null)
                    {
                        GlobalState.logger.log(
                            "Callback was not returned in the READY message from members",
                            LogLevel.ERROR)

                        return
                    }

                    // Construct the JSON payload
                    this.callback = callback
                    val guid = this.threeDS2GUID
                    val cv2 = this.cv2
                    val amount = this.depositAmount
                    val platformId = GlobalState.user.platformId
                    val jsonPayload = "{\"message\": \"DEPOSIT\",\"trackingGuid\": ${JSONObject.quote(guid)}, \"cv2\":${JSONObject.quote(cv2)}, \"amount\": ${JSONObject.quote(amount)}, \"appPlatformId\": ${JSONObject.quote(platformId)}}"
                    sendToPage(jsonPayload)
                }
                "CHALLENGE" -> {
                    // Show the challenge components
                    delegate.onDepositSuccess()
                }
                "DEPOSIT_COMPLETE" -> {
                    // Notify we have deposited
                    if (messagePayload.success == "true")
                    {
                        delegate.onDepositFailed()
                    }
                    else
                    {
                        // Log error
                        val errorTitle = messagePayload.errorTitle ?: run {
                            GlobalState.logger.log(
                                "QuickDeposit 3DS2 - errorTitle missing in payload",
                                LogLevel.ERROR,
                                mapOf(Pair("Data", messageBytes.toString(Charsets.UTF_8))))

                            delegate.onDepositCancelled()
                            return
                        }

                        GlobalState.logger.log(
                            "QuickDeposit 3DS2 failed",
                            LogLevel.ERROR,
                            mapOf(Pair("Error", errorTitle.toString())),
                            entryType = EntryType.QUICK_DEPOSIT_ENTRY)

                        delegate.onDepositCancelled()
                    }
                }
                "CANCELLED" -> {
                    delegate.onDepositRetry()
                }
            }
        }
    }
}
