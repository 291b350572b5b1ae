/*
 * Connects the app's sports configuration, session settings and login events to the Braze SDK.
 * When configuration arrives or the in-app-message setting changes, it fetches a Braze config
 * payload over HTTP and checks eligibility, country and push permission. It then configures Braze
 * and registers the push token, guarded by the shared initialised flag. One instance, created in
 * the companion and registered by initialise, receives every callback. In-app messages wait in a
 * list whose head is the one handed to Braze, and a priority message can hide whatever Braze is
 * showing.
 */
package com.calbeza.brazemodule

import com.calbeza.brazemodule.extensions.CustomInAppMessageActionListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.pushnotificationslib.PushNotificationsManager
import com.calbeza.pushnotificationslib.PushPreferences
import com.calbeza.sportsbook.App
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.support.BrazeLogger
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import java.util.Locale

class BrazeModule : SportsConfigListener, LifecycleListener, UserPropertyListener {
    companion object {
        /**
         * Set by onFlashVarsParsed; onLoggedInChanged does nothing until it is true.
         */
        private var sportsConfigured = false
        /**
         * Becomes true once Braze has been configured, and onConfigUpdated resets it to false so
         * the next payload configures again; registerPushToken ignores tokens while it is false.
         */
        private var initialised = false

        /**
         * The same object is passed to BrazeMessageHandler2 and registered as config and user
         * listener in initialise.
         */
        private val instance = BrazeModule()
        fun getInstance(): BrazeModule {
            return instance
        }

        /**
         * Replaced with a fresh handler on every initialise call.
         */
        private var listener: BrazeMessageHandler2? = null
        fun getListener(): BrazeMessageHandler2? {
            return listener
        }
        fun setListener(listener: BrazeMessageHandler2?) {
            BrazeModule.listener = listener
        }

        /**
         * Used only by configureLogging.
         */
        private val logger by lazy { BrazeLogger }

        // Cached instance first, then the stored JSON, else a freshly constructed default
        private val preferences: BrazePreferences = run {
            // qualifiedName is null only for local or anonymous classes; otherwise the key names
            // both the in-memory cache entry and the stored JSON string.
            val key = BrazePreferences::class.qualifiedName
            if (key == null) {
                BrazePreferences::class.constructors.first().call()
            } else {
                val cached = UserPreferences.additionalPrefs[key]
                if (cached != null) {
                    // An object of another type stored under this key would make this cast throw
                    // ClassCastException.
                    cached as BrazePreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(key, null)
                    val loaded = if (json != null) {
                        try {
                            JsonUtil.fromStringWithType<BrazePreferences>(json, object : TypeToken<BrazePreferences>() {}.type)
                        } catch (e: Exception) {
                            // Unparseable JSON falls back to a default object; call() with no
                            // arguments works only if the first constructor takes no parameters.
                            BrazePreferences::class.constructors.first().call()
                        }
                    } else {
                        BrazePreferences::class.constructors.first().call()
                    }
                    // Caching means later lookups return this same object, so writes to
                    // preferences.value are seen everywhere it is shared.
                    UserPreferences.additionalPrefs[key] = loaded
                    loaded
                }
            }
        }

        /**
         * Must run before any callbacks arrive, since it is what hooks the instance into
         * GlobalState.
         */
        fun initialise() {
            listener = BrazeMessageHandler2(instance)
            GlobalState.sportsConfig.addDelegate(instance)
            GlobalState.user.addListener(instance)
        }

        fun registerPushToken(token: String) {
            if (!initialised) return
            // Needs a current activity as context; with none, the token is dropped.
            App.currentActivity?.let { Braze.getInstance(context = it).registeredPushToken = token }
        }

        fun attachWebView(webView: BridgedWebView, webviewName: String){
            // Unbinds the previous web view first; all three calls do nothing while listener is
            // null.
            listener?.detachWebView()
            listener?.sourceName = webviewName
            listener?.webView = webView
        }
    }

    /**
     * Assigned in initialiseBraze; checkEnabledCountries reads it, so calling that before the
     * first payload is decoded throws UninitializedPropertyAccessException.
     */
    private lateinit var decodedPayload: BrazePayload
    /**
     * Session value for ConfigKey.BrazeNativeIAMEnabled, compared against InAppMessageState
     * values; stays empty until the first onConfigUpdated.
     */
    private var state: String = ""
    /**
     * Lets onConfigUpdated skip updates that repeat the value it last handled.
     */
    private var previousState: String = ""
    /**
     * Taken from isAusDomain; while true, isCcrmEligible returns false and no Braze config is
     * loaded.
     */
    private var iamEnabledFromConfig = false
    private var priorityMessageVisible = false
    /**
     * The first parse only subscribes to session updates; later parses reload the Braze config.
     */
    private var isFirstSportsConfiguration = true
    /** The last sports configuration parsed. */
    private var flashVars: SportsConfig? = null
    /**
     * Queue of messages waiting to be shown; only the first entry is ever passed to Braze.
     */
    private val inAppMessages = mutableListOf<InAppMessageItem>()
    private val messageIds = mutableListOf<String>()
    private val pendingMessageIds = mutableListOf<String>()

    private fun initialiseBraze(decodedBrazePayload: ByteArray){
        CoroutineScope(Dispatchers.Main).launch {
            // The bytes are turned into a String with the platform default charset before JSON
            // parsing.
            decodedPayload = JsonUtil.fromString(String(decodedBrazePayload), BrazePayload::class.java)
            if(!isCcrmEligible()) return@launch

            if (!checkEnabledCountries()) return@launch
            // Push permission is needed only when the state is not IAM on: for example, state "0"
            // with notifications disabled stops here, while the IAM-on value continues either way.
            if(state != InAppMessageState.IAM_ON_STATE.value){
                if(!PushNotificationsManager.areNotificationsEnabled)
                    return@launch
            }
            // Skips reconfiguration until onConfigUpdated clears the flag.
            if(initialised) return@launch
            else {
                // The custom in-app listener is installed unless in-app messages are switched off.
                if(state != InAppMessageState.IAM_OFF_STATE.value){
                    App.currentActivity?.let {
                        BrazeInAppMessageManager.getInstance()
                            .setCustomInAppMessageManagerListener(CustomInAppMessageActionListener(it))
                    }
                }

                App.registerLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(true, true))
                // The trigger minimum interval of 5 is in seconds, as the builder method name
                // says.
                val brazeConfig =
                    BrazeConfig.Builder().setApiKey(decodedPayload.brazeconfig.apikey)
                        .setCustomEndpoint(decodedPayload.brazeconfig.sdk_endpoint).setSessionTimeout(60)
                        .setHandlePushDeepLinksAutomatically(true)
                        .setGreatNetworkDataFlushInterval(10).setTriggerActionMinimumTimeIntervalSeconds(
                        5
                    )
                        .build()

                // Braze is configured only when an activity is current.
                App.currentActivity?.let { Braze.configure(it, brazeConfig) }
                // Set before the token is registered below, because registerPushToken returns
                // early while this is false.
                BrazeModule.initialised = true

                // Same cache-then-stored-JSON-then-default lookup as the companion preferences,
                // applied to push preferences.
                val pushPreferences: PushPreferences = run {
                    val key = PushPreferences::class.qualifiedName
                    if (key == null) {
                        PushPreferences::class.constructors.first().call()
                    } else {
                        val cached = UserPreferences.additionalPrefs[key]
                        if (cached != null) {
                            cached as PushPreferences
                        } else {
                            val json = UserPreferences.userPreferences?.getString(key, null)
                            val loaded = if (json != null) {
                                try {
                                    JsonUtil.fromStringWithType<PushPreferences>(json, object : TypeToken<PushPreferences>() {}.type)
                                } catch (e: Exception) {
                                    PushPreferences::class.constructors.first().call()
                                }
                            } else {
                                PushPreferences::class.constructors.first().call()
                            }
                            UserPreferences.additionalPrefs[key] = loaded
                            loaded
                        }
                    }
                }

                val userToken =
                    pushPreferences.token
                        .replace("@ANDFCM", "")
                registerPushToken(userToken)

                if (state !=
                    InAppMessageState.IAM_OFF_STATE.value
                ) {
                    App.currentActivity?.let {
                        // Subscribing to in-app events is skipped when the state is the IAM off
                        // value.
                        BrazeInAppMessageManager.getInstance()
                            .ensureSubscribedToInAppMessageEvents(it)
                    }
                }
            }
        }
    }

    private fun configureLogging() {
        logger.setInitialLogLevelFromConfiguration(BrazeLogger.Priority.D.logLevel)

        // Every Braze SDK log line is forwarded at INFO level with the current username; the
        // priority argument is ignored and a throwable contributes only its stack trace.
        logger.onLoggedCallback = { _, message, throwable ->
            GlobalState.logger.log(
                "Braze - Braze SDK Log",
                LogLevel.INFO, mapOf(
                    Pair("Message", message),
                    Pair("User", GlobalState.user.username)
                ),
                stackTrace = throwable?.stackTrace,
                entryType = EntryType.BRAZE_ENTRY
            )
        }
    }

    /**
     * Checks eligibility, then requests the config; the response bytes go to initialiseBraze,
     * while a failure is only logged.
     */
    private fun loadBrazeConfig() {
        CoroutineScope(Dispatchers.Main).launch {

            if (!isCcrmEligible()) return@launch

            // Always evaluates to "row", so the request asks for the same language every time.
            val domainLanguageCode = "ROW".lowercase(Locale.ROOT)

            val httpLoader = HttpLoader()
            val options = HttpLoader.RequestOptions()
            httpLoader.executeRequest(
                "${GlobalState.getBaseUrl()}/appconfigapi/android/brazeconfig?l=${domainLanguageCode}",
                options
            )

            // initialiseBraze launches its own main-thread coroutine to decode and apply the
            // payload.
            httpLoader.bytesCallback = { data ->
                initialiseBraze(data)
            }

            httpLoader.errorMessageCallback = { text ->
                GlobalState.logger.log(
                    "Braze - brazeconfig API failed",
                    LogLevel.ERROR, mapOf(Pair("Error", text))
                )
            }
        }
    }

    /**
     * Copies the user's Braze ID into the shared preferences and switches the Braze user to it,
     * and is logged even when no activity is current.
     */
    private fun syncBrazeUserId() {
        // Without a Braze ID there is no user to sync
        if (GlobalState.user.brazeId == "") return
        App.currentActivity?.let {
            Braze.getInstance(context = it) ?: return
            preferences.value = GlobalState.user.brazeId
            Braze.getInstance(context = it).changeUser(preferences.value)
        }

        GlobalState.logger.log(
            "Braze - Braze UserID sync",
            LogLevel.INFO, mapOf(
                Pair("Username", GlobalState.user.username),
                Pair(
                    "User ID",
                    preferences.value ?: ""
                )
            ),
            entryType = EntryType.BRAZE_ENTRY
        )
    }

    private fun isCcrmEligible(): Boolean {
        // String?.toBoolean() is true only for "true" in any case, so a null or other isDst counts
        // as false: with isDst null and a stored ID of "", this returns false.
        if(!flashVars?.isDst.toBoolean() && (preferences.value?.length == 0 || preferences.value == null) ) return false

        // Opposite of what the name suggests: while in-app messages are enabled from config, the
        // user is treated as not eligible.
        if(iamEnabledFromConfig) return false

        GlobalState.logger.log(
            "Braze - BrazeModule - CCRM Check",
            LogLevel.INFO, mapOf(
                Pair("Username", GlobalState.user.username),
                Pair("Braze ID", GlobalState.user.brazeId),
                Pair("CCRM offer status", "${GlobalState.user.ccrmOfferStatus}")
            )
        )
        return true
    }

    private fun checkEnabledCountries(): Boolean {
        // Exact match against comma-separated entries with no trimming, so a list "GB, IE" does
        // not match country "IE".
        if (decodedPayload.enabledcountries.isNotEmpty()) {
            val countries = decodedPayload.enabledcountries.split(",")
            for (country in countries) {
                if (GlobalState.user.countryId == country) {
                    return true
                }
            }
        }

        if(preferences.value != null && preferences.value!!.isNotEmpty()){
            // Clearing the stored ID makes isCcrmEligible fail afterwards unless isDst is "true".
            preferences.value = ""
        }

        GlobalState.logger.log(
            "Braze - BrazeModule - checkEnabledCountry",
            LogLevel.INFO, mapOf(
                Pair("Username", GlobalState.user.username),
                Pair("Braze ID", GlobalState.user.brazeId),
                Pair("Configuration enabled countries", decodedPayload.enabledcountries),
                Pair("Country ID", GlobalState.user.countryId)
            )
        )
        return false
    }



    fun discardInAppMessage(messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Removes every queued entry with that id, running on the main thread like all other
            // queue changes.
            inAppMessages.removeAll { it.id == messageId }
        }
    }

    /**
     * Returns the live list, so callers' edits change this module's state directly.
     */
    fun getPendingMessageIds(): MutableList<String> {
        return pendingMessageIds
    }

    fun isPriorityMessageVisible(): Boolean {
        return priorityMessageVisible
    }

    fun getState(): String {
        return state
    }

    override fun onReloadStarted() {}

    fun isIamEnabled(): Boolean {
        return iamEnabledFromConfig
    }

    fun presentInAppMessage(messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Only the head of the queue can be presented; a request for any other id does
            // nothing, and the head stays queued.
            val inAppMessageItem = inAppMessages.firstOrNull()
            if(inAppMessageItem?.id == messageId){
                BrazeInAppMessageManager.getInstance().addInAppMessage(inAppMessageItem?.message)
            }
        }
    }

    fun getInAppMessages(): MutableList<InAppMessageItem> {
        return inAppMessages
    }

    fun getMessageIds(): MutableList<String> {
        return messageIds
    }

    fun setPriorityMessageVisible(priorityMessageVisible: Boolean) {
        this.priorityMessageVisible = priorityMessageVisible
    }

    fun setState(state: String) {
        this.state = state
    }

    fun setIamEnabled(iamEnabled: Boolean) {
        this.iamEnabledFromConfig = iamEnabled
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // Stored before the coroutine runs, so later login callbacks see the new config.
        this.flashVars = flashVars
        CoroutineScope(Dispatchers.Main).launch {
            sportsConfigured = true
            setPriorityMessageVisible(false)
            // isAusDomain "true" turns the enabled flag on, which blocks isCcrmEligible.
            iamEnabledFromConfig = flashVars?.isAusDomain.toBoolean()
            if(isFirstSportsConfiguration){
                isFirstSportsConfiguration = false
                // After this registration, changes to the key reach onConfigUpdated.
                GlobalState.session?.addListener(ConfigKey.BrazeNativeIAMEnabled, this@BrazeModule)
            } else {
                // runCatching sees only errors raised while launching, not failures inside the
                // launched request; the launched body runs after syncBrazeUserId, so eligibility
                // sees the freshly synced ID.
                runCatching {
                    loadBrazeConfig()
                }.onSuccess {
                    syncBrazeUserId()
                }.onFailure { e ->
                    GlobalState.logger.log("Braze - Braze user not synced, failed to load Braze configuration",
                        LogLevel.INFO, mapOf(Pair("Error", e.toString())),
                        entryType = EntryType.BRAZE_ENTRY)}
            }

        }
    }

    override fun onConfigUpdated(stem: TopicStem, updateData: AttributeBlock) {
        CoroutineScope(Dispatchers.Main).launch {
            // A missing session stops here and an empty value counts as "0", so a change from "1"
            // to "" reloads with state "0".
            val ccrmState = (GlobalState.session?.get(ConfigKey.BrazeNativeIAMEnabled) ?: return@launch).ifEmpty { "0" }
            if (previousState == ccrmState) {
                return@launch
            }
            state = ccrmState
            // Cleared so the coming payload configures Braze again with the new state.
            initialised = false
            runCatching {
                loadBrazeConfig()
            }.onSuccess {
                syncBrazeUserId()
            }.onFailure { e ->
                GlobalState.logger.log("Braze - Braze user not synced, failed to load Braze configuration",
                    LogLevel.INFO, mapOf(Pair("Error", e.toString())),
                    entryType = EntryType.BRAZE_ENTRY)}
            // Recorded right after the load is launched, before it finishes.
            previousState = state
        }
    }

    override fun onLoggedInChanged(user: User, newValue: Boolean) {
        // Told of the log-in only; a log-out changes nothing here.
        if (!newValue) return
        CoroutineScope(Dispatchers.Main).launch {
            // Login before the first sports config is ignored; onFlashVarsParsed handles later
            // setup.
            if(!sportsConfigured) return@launch
            iamEnabledFromConfig = flashVars?.isAusDomain.toBoolean()
            // First login after config loads Braze; once configured, the queued head message is
            // offered again instead.
            if(!initialised){
                loadBrazeConfig()
                return@launch
            }
            didFinishPriorityMessageDisplay()
        }
    }

    /**
     * Marks a priority message as showing and hides any Braze in-app message currently on screen.
     */
    fun willDisplayPriorityMessage() {

            CoroutineScope(Dispatchers.Main).launch {
                setPriorityMessageVisible(true)
                if (BrazeInAppMessageManager.getInstance().isCurrentlyDisplayingInAppMessage) {
                    BrazeInAppMessageManager.getInstance()
                        .hideCurrentlyDisplayingInAppMessage(
                            true
                        )
                }
            }
    }

    fun didFinishPriorityMessageDisplay() {
        CoroutineScope(Dispatchers.Main).launch {
            setPriorityMessageVisible(false)
            // The head is handed to Braze again but not removed; it stays queued until
            // discardInAppMessage drops it.
            inAppMessages.firstOrNull()?.let { inAppMessage ->
                BrazeInAppMessageManager.getInstance().addInAppMessage(inAppMessage.message)
            }
        }
    }
}
