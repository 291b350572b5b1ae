/*
 * Connects the app to the Optimove SDK and decides when its in-app messages may appear.
 * `initialise` sets up the SDK with display paused, installs a deep-link handler, subscribes the
 * shared instance to sports-config and popup events, and fetches `config` in the background. When
 * flash vars arrive with `ofq21` true and the user's country is listed in `config`, credentials
 * are set once, a push token is requested and the user id is passed on. Later, display mode
 * switches between PAUSED and AUTOMATIC based on the active popup and `inAppSuppressed`. Each
 * message goes through an interceptor that asks the web bridge whether it may show.
 */
package com.calbeza.optimovemodule

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ValidationListener
import com.calbeza.gen6.util.JsonUtil
import com.optimove.android.Optimove
import com.optimove.android.OptimoveConfig
import com.optimove.android.optimobile.InAppMessageInterceptor
import com.optimove.android.optimobile.InAppMessageInterceptorCallback
import com.optimove.android.optimobile.Optimobile
import com.optimove.android.optimobile.OptimoveInApp
import com.optimove.android.optimobile.UrlBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors

class OptimoveModule: SportsConfigListener, ValidationListener {
    private lateinit var application: Application
    private var linkHandler: DeepLinkListener? = null
    private lateinit var config: OptimovePayload
    /**
     * Set to true only in `configureCredentials`; until then every display-mode method returns
     * early.
     */
    private var initialized: Boolean = false
    /**
     * Set by `suspendInApp` and cleared by `resumeInApp`; while true, `onValidated` and
     * `onFlashVarsParsed` leave the display paused.
     */
    private var inAppSuppressed: Boolean = false

    // optimove message handler
    private val bridgeLazy = lazy {
        OptimoveMessageHandler(this)
    }

    /**
     * Splits the comma-separated list and compares each entry exactly, with no trimming, so
     * "GB,IE" matches "IE" but "GB, IE" does not. Returns false when `config` has not been fetched
     * or its list is empty.
     */
    private fun isCountryEnabled(): Boolean{
        if (::config.isInitialized && config.enabledcountries.isNotEmpty()) {
            val list = config.enabledcountries.split(",")
            list.forEach {
                if (GlobalState.user.countryCode == it) {
                    return true
                }
            }
        }
        return false
    }
    internal val bridge: OptimoveMessageHandler
        get() = bridgeLazy.value

    /**
     * Marks the module initialized, keeps display paused and installs the interceptor, so every
     * message after setup is routed to the bridge.
     */
    private fun configureCredentials(){
        //credentials: the SDK reads the encoded values itself and completes Optimobile's setup
        Optimove.setCredentials(
            "WzEsIjZhZWVjMjdhZDA1YjQ4ZTZhYzhlYjZiYzIzNzBkNWVlIiwibW9iaWxlLWNvbmZpZ3VyYXRpb24uMS4wLjAiXQ==",
            "WzEsImR0HDFixrLjGPcfRnLpGkB3EHc5MUK7WKM7J9IwLVM7La93EEA3AUQpHFZ6QNP6IQGeHTLqAohhpR3BE2MTpoBADXFDG5c8JjBLIFn5wtsDPv9wG8RSJTJsDUIq"
        )

        // Sets the flag on the shared companion instance, which is the object registered as
        // listener in `initialise`.
        instance.initialized = true
        OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.PAUSED)
        OptimoveInApp.getInstance().setInAppMessageInterceptor(
            OptimoveInAppInterceptor(
                module = this,
            )
        )
    }

    internal class OptimoveInAppInterceptor(private val module: OptimoveModule): InAppMessageInterceptor {

        override fun processMessage(messageData: JSONObject?, callback: InAppMessageInterceptorCallback) {
            // Messages without data are shown without asking the bridge.
            if (messageData == null) {
                callback.show()
                return
            }
            // Both default to empty, so the bridge is still consulted when parsing fails.
            var campaignType: String = ""
            var sendId : String = ""
            try {
                val raw = messageData.toString() ?: ""
                val message = JsonUtil.fromString(raw, OptimoveInAppMessage::class.java)
                // `sendId` is empty when the metrics context or its send_id is missing. For tags,
                // "a=b=c" gives "b", the segment between the first and second '=', and tags with
                // no '=' give "".
                sendId = message.optimoveMetricsContext?.send_id ?: ""
                // the campaign type is the part of the tags after the first '='
                campaignType = (message.tags ?: "").split("=").getOrNull(1) ?: ""
            } catch (error: Exception) {
                // Parse errors are only logged; control falls through to the bridge query with the
                // empty defaults.
                GlobalState.logger.log("Optimove - Failed to parse message data", LogLevel.ERROR, mapOf(
                    "Error" to "${error.message}",
                    "messageData" to "${messageData}",
                ))
            }
            // The show or suppress decision comes from the bridge's asynchronous answer, not from
            // this method.
            module.bridge.sendCanPresentMessage(campaignType, sendId, { canShowMessage ->
                if (canShowMessage) {
                    callback.show()
                }
                else {
                    callback.suppress()
                }
            })
        }

        /**
         * Tells the SDK how long, in milliseconds, it waits for this interceptor's callback.
         */
        override fun getTimeoutMs(): Long {
            return 15000 // 15 second timeout
        }
    }


    //ValidationListener
    override fun onReloadStarted() {
    }

    /**
     * Resumes display after validation, but only when no popup is active and the host has not
     * suspended in-app messages.
     */
    override fun onValidated() {
        if (!initialized) {
            return
        }

        if (!(PopupManager.getActiveQueueItem() != null) && !inAppSuppressed) {
            //Handles optimobile incoming messages to their display
            OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.AUTOMATIC)
        }
    }

    /**
     * Pauses display only while the popup queue has an active item.
     */
    override fun onPopupShown() {
        if (!initialized) {
            return
        }

        // The pause applies only if a popup is showing.
        if ((PopupManager.getActiveQueueItem() != null)) {
            //Intercepts optimobile incoming messages and halts their display
            OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.PAUSED)
        }
    }

    //SportsConfigListener
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // Kotlin's `toBoolean` treats only "true", in any case, as true; any other value takes the
        // else branch.
        if (flashVars.ofq21.toBoolean()) {
            // isCountryEnabled reads the lateinit config, so it gives false until the
            // optimoveconfig fetch has completed.
            if (isCountryEnabled() && !initialized) {
                // The `initialized` check makes this setup and the push-token request happen at
                // most once.
                configureCredentials()
                //Call to ask for a push request
                Optimobile.pushRequestDeviceToken(application)
            }
            // Returns here when the country is not enabled or `config` has not arrived yet. A
            // later flash-vars parse can retry the setup.
            if (!initialized) {
                return
            }
            val optimove = Optimove.getInstance()

            //associate user to install; the SDK hashes and keeps the id
            val userId = GlobalState.user.userId
            // Runs on every parse once initialized, so the user id is refreshed whenever flash
            // vars change.
            optimove.setUserId(userId)

            if (!(PopupManager.getActiveQueueItem() != null) && !inAppSuppressed) {
                //Handles optimobile incoming messages to their display
                OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.AUTOMATIC)
            }
        } else {
            // Turning the flag off only pauses display; `initialized` stays true, so a later true
            // value resumes messages without setting credentials again.
            if (initialized) {
                OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.PAUSED)
            }
        }
    }

    /**
     * Clears the suspension and shows messages at once, even if a popup is active.
     */
    fun resumeInApp() {
        if (!initialized) {
            return
        }

        inAppSuppressed = false
        OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.AUTOMATIC)
    }

    /**
     * Pauses display and records the suspension, so later validation or config events keep
     * messages paused.
     */
    fun suspendInApp() {
        if (!initialized) {
            return
        }

        inAppSuppressed = true
        OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.PAUSED)
    }

    /**
     * Must run before flash vars are parsed. It sets `application`, which the push-token request
     * reads, and starts the fetch that fills `config`.
     */
    fun initialise(application: Application)
    {
        this.application = application
        //configuration optimove module

        val featureSet = OptimoveConfig.FeatureSet().withOptimobile().withOptimove()
        // Creates the Optimove SDK instance; only the first call creates it, and it starts
        // Optimobile. Credentials follow in configureCredentials.
        Optimove.initialize(application, OptimoveConfig.Builder(featureSet).build())

        // Reads "url" from the button's deep-link data and forwards it to `linkHandler` only when
        // it parses as a URL. Empty or malformed values are logged and dropped.
        OptimoveInApp.getInstance().setDeepLinkHandler{ _, buttonPress ->
            val urlStr = buttonPress.deepLinkData.get("url") as? String
            val link: URL? = if (!urlStr.isNullOrEmpty()) {
                try {
                    URL(urlStr)
                } catch (error: MalformedURLException) {
                    GlobalState.logger.log("Optimove url MalformedURLException", LogLevel.ERROR, mapOf(
                        "Error" to "${error.message}",
                        "url" to urlStr,
                        "messageID" to "${buttonPress.messageId}",
                        "messageData" to "${buttonPress.messageData}",
                    ))
                    null
                }
            } else {
                GlobalState.logger.log("Optimove IAM url is empty", LogLevel.ERROR, mapOf(
                    "messageID" to "${buttonPress.messageId}",
                    "messageData" to "${buttonPress.messageData}",
                ))
                null
            }
            if (link != null) {
                linkHandler?.onDeepLink(link.toString())
            }
        }

        // Display starts paused and stays paused until credentials are set and a later event
        // enables it.
        OptimoveInApp.getInstance().setDisplayMode(OptimoveConfig.InAppDisplayMode.PAUSED)
        // Registers the shared instance rather than `this`, so events reach the object whose
        // `initialized` flag `configureCredentials` sets.
        GlobalState.sportsConfig.addDelegate(instance)
        PopupManager.addListener(instance)

        // loads the module configuration from appconfigapi
        CoroutineScope(Dispatchers.Main).launch {
            // Evaluates to "row", the language value sent in the query string.
            val lang = "ROW".lowercase(Locale.ROOT)
            val loader = HttpLoader()
            val options = HttpLoader.RequestOptions()
            val url = "${GlobalState.getBaseUrl()}/appconfigapi/gen6/android/optimoveconfig?l=${lang}"

            loader.executeRequest(url, options)

            // On success the UTF-8 body is parsed into `OptimovePayload` and becomes the `config`
            // that `isCountryEnabled` reads.
            loader.bytesCallback = {
                val body = it.toString(Charsets.UTF_8)
                val json = JsonUtil.fromString(body, OptimovePayload::class.java)
                config = json
            }

            loader.errorMessageCallback = {
                GlobalState.logger.log("Optimove - optimoveconfig API failed", LogLevel.ERROR, mapOf("Error:" to "${it}"))
            }
        }
    }

    //DeepLinkListener pattern
    fun setLinkHandler(listener: DeepLinkListener?)
    {
        this.linkHandler = listener
    }

    fun getLinkHandler(): DeepLinkListener?
    {
        return this.linkHandler
    }

    /**
     * Detaches the previous web view before binding the new one, so the bridge is attached to one
     * view and channel at a time.
     */
    fun attachWebView(webView: BridgedWebView, webviewName: String) {

        bridge.detachWebView()
        bridge.activeChannel = webviewName
        bridge.webView = webView
    }

    companion object {
        /**
         * The single shared module that `initialise` registers with the sports config and popup
         * manager.
         */
        val instance = OptimoveModule()
    }

}
