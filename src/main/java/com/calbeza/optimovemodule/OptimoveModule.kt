package com.calbeza.optimovemodule

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import com.calbeza.activitylimitmodule.toDisplayText
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ValidationListener
import com.calbeza.gen6.util.JsonUtil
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
    private var initialized: Boolean = false
    private var inAppSuppressed: Boolean = false

    // optimove message handler
    private val bridgeLazy = lazy {
        // The handler is built on first use, which happens when a web view is attached or a
        // message is intercepted.
        OptimoveMessageHandler(this)
    }

    private fun isCountryEnabled(): Boolean{
        if (config.enabledcountries.isNotEmpty()) {
            // The match is exact with no trimming: "GB,IE" matches "IE", but "GB, IE" does not. An
            // empty list always gives false.
            val list = config.enabledcountries.split(",")
            list.forEach {
                if (GlobalState.sportsConfig.countryCode == it) {
                    return true
                }
            }
        }
        return false
    }
    private val bridge: OptimoveMessageHandler
        get() = bridgeLazy.value

    private fun configureCredentials(){

        val config = z4.b_2.l
        val optimoveSet = config.d != null && config.e != null
        val optimobileSet = config.b != null && config.c != null
        //credentials
        if ((optimoveSet || !config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE))
            && (optimobileSet || !config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOBILE))
            && !config.g.a.contains(z4.c_2.a_2.a_3.PREFERENCE_CENTER)
            && !config.g.a.contains(z4.c_2.a_2.a_3.EMBEDDED_MESSAGING)
        ) {
            throw IllegalStateException("OptimoveConfig: credentials are already set")
        }

        //optimove
        if (!config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {
            throw IllegalArgumentException("Cannot set credentials for optimove as it is not in the desired feature set")
        }
        try {
            // Index 0 of the decoded array is never read; the two Optimove fields come from
            // indexes 1 and 2.
            val encodedString: ByteArray = Base64.decode("WzEsIjZhZWVjMjdhZDA1YjQ4ZTZhYzhlYjZiYzIzNzBkNWVlIiwibW9iaWxlLWNvbmZpZ3VyYXRpb24uMS4wLjAiXQ==", Base64.DEFAULT)
            val json =  JSONArray(encodedString.toString(StandardCharsets.UTF_8))
            config.d = json.getString(1)
            config.e = json.getString(2)
        } catch (error: NullPointerException) {
            throw IllegalArgumentException("Optimove credentials are not correct")
        } catch (error: JSONException) {
            throw IllegalArgumentException("Optimove credentials are not correct")
        } catch (error: IllegalArgumentException) {
            throw IllegalArgumentException("Optimove credentials are not correct")
        }

        //optimobile
        if (!config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOBILE)) {
            throw IllegalArgumentException("Cannot set credentials for optimobile as it is not in the desired feature set")
        }
        try {
            // Index 0 is skipped here as well; region, then the two credential fields, follow at
            // indexes 1 to 3.
            val credential = "WzEsImR0HDFixrLjGPcfRnLpGkB3EHc5MUK7WKM7J9IwLVM7La93EEA3AUQpHFZ6QNP6IQGeHTLqAohhpR3BE2MTpoBADXFDG5c8JjBLIFn5wtsDPv9wG8RSJTJsDUIq";
            val encodedString: ByteArray = Base64.decode(credential, Base64.DEFAULT)
            val json =  JSONArray(encodedString.toString(StandardCharsets.UTF_8))
            config.a = json.getString(1)
            config.b = json.getString(2)
            config.c = json.getString(3)
            // The URL mapping is derived from the region just read, so it must come after index 1
            // is assigned.
            config.f = UrlBuilder.defaultMapping(config.a)
        } catch (error: NullPointerException) {
            throw IllegalArgumentException("Optimobile credentials are not correct")
        } catch (error: JSONException) {
            throw IllegalArgumentException("Optimobile credentials are not correct")
        } catch (error: IllegalArgumentException) {
            throw IllegalArgumentException("Optimobile credentials are not correct")
        }

        if (config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOBILE)) {
            Optimobile.completeDelayedConfiguration(z4.b_2.k.a, config)
        }

        if (config.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {

            // -1 stands for "no tenant id yet"; a stored tenant supplies the real id only when all
            // three stored values are present.
            val tenant = B4.f_2(-1, config.d, config.e)

            val preferences = z4.b_2.k.b
            var storedTenant: B4.f_2? = null
            val tenantId = preferences.getInt("tenantId", -1)
            val token = preferences.getString("token", null)
            val configName = preferences.getString("configName", null)
            if (tenantId != -1 && token != null && configName != null) {
                storedTenant = B4.f_2(tenantId, token, configName)
            }

            if (storedTenant != null) {
                tenant.a = storedTenant.a
                z4.b_2.k.b(tenant)
            } else {
                z4.b_2.k.c = tenant
            }

            z4.b_2.a(z4.a_2())
        }

        // The flag lives on the shared instance, which every listener checks before it changes the
        // display mode.
        instance.initialized = true
        // Messages stay paused until validation or a flags update finds no popup showing and no
        // suspension.
        OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.PAUSED)
        OptimoveInApp.getInstance().setInAppMessageInterceptor(
            OptimoveInAppInterceptor(
                module = this,
            )
        )
    }

    private class OptimoveInAppInterceptor(private val module: OptimoveModule): InAppMessageInterceptor {

        override fun processMessage(messageData: JSONObject?, callback: InAppMessageInterceptorCallback) {
            // With no message data there is nothing to classify, so the message is shown without
            // asking the bridge.
            if (messageData == null) {
                callback.show()
                return
            }
            var campaignType: String = ""
            var sendId : String = ""
            try {
                val raw = messageData.toString() ?: ""
                val message = JsonUtil.fromString<OptimoveInAppMessage>(raw)
                sendId = message.optimoveMetricsContext?.send_id ?: ""
                // the campaign type is the part of the tags after the first '='
                campaignType = (message.tags ?: "").split("=").getOrNull(1) ?: ""
            } catch (error: Exception) {
                GlobalState.logger.log("Optimove - Failed to parse message data", LogLevel.ERROR, mapOf(
                    "Error" to "${error.message}",
                    "messageData" to "${messageData}",
                ))
            }
            // A parse failure still reaches here with empty campaign type and send id, so the
            // bridge always decides.
            module.bridge.shouldShowMessage(campaignType, sendId, { canShowMessage ->
                if (canShowMessage) {
                    callback.show()
                }
                else {
                    callback.suppress()
                }
            })
        }

        override fun getTimeoutMs(): Long {
            // If the interceptor does not answer within this many milliseconds, the SDK applies
            // its own timeout handling.
            return 15000 // 15 second timeout
        }
    }


    //ValidationListener
    override fun onReloadStarted() {
    }

    override fun onValidated() {
        if (!initialized) {
            return
        }

        // Automatic display needs all three conditions: initialized, no popup showing, and not
        // suspended through suspendInApp.
        if (!PopupManager.isPopupShowing() && !inAppSuppressed) {
            //Handles optimobile incoming messages to their display
            OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.AUTOMATIC)
        }
    }

    override fun onInvalidated2() {
        if (!initialized) {
            return
        }

        GlobalState.sessionRestarted().subscribe {
            // The pause applies only if a popup is showing when the session restarts, not at
            // invalidation time.
            if (PopupManager.isPopupShowing()) {
                //Intercepts optimobile incoming messages and halts their display
                OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.PAUSED)
            }
        }
    }

    //SportsConfigListener
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        if (GlobalState.sportsConfig.ofq21) {
            // isCountryEnabled reads the lateinit config, so the optimoveconfig fetch must have
            // completed before flags are parsed, or this throws.
            if (isCountryEnabled() && !initialized) {
                configureCredentials()
                //Call to ask for a push request
                val sdk = z4.b_2.k ?: throw IllegalStateException("Optimove.initialize() must be called")
                Optimobile.pushRequestDeviceToken(sdk.a)
            }
            val optimove = z4.b_2.k ?: throw IllegalStateException("Optimove.initialize() must be called")

            //associate user to install
            val cgbv = GlobalState.sportsConfig.allowPlayCgbv
            if (z4.b_2.l.g.a.contains(z4.c_2.a_2.a_3.OPTIMOBILE)) {
                Optimobile.associateUserWithInstall(optimove.a, cgbv)
            }

            if (z4.b_2.l.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {
                val userStore = optimove.d
                val visitorId = userStore.e
                val readLock = userStore.a
                var identity: F4.d_2? = null
                // blank or placeholder-like ids are not treated as a user id
                val lowered = cgbv?.trim { it <= ' ' }?.lowercase(Locale.getDefault()) ?: ""
                if (cgbv != null && lowered.isNotEmpty() && lowered != "null" && lowered != "undefined"
                    && lowered != "none" && !lowered.contains("undefine")) {
                    // Ids over 200 characters are sent as they are, with the stored id; they are
                    // neither hashed nor saved.
                    if (cgbv.length > 200) {
                        readLock.lock()
                        val storedId = userStore.d
                        readLock.unlock()
                        identity = F4.d_2(visitorId, cgbv, storedId)
                    } else {
                        val userId = cgbv.trim { it <= ' ' }
                        // When the same id is already set, only a log line is written and identity
                        // stays null, so no event is sent.
                        if (userStore.a() != null && userStore.a() == userId) {
                            val tag = J4.c_2.c()
                            J4.c_2.d(3, tag.first as String, tag.second as String,
                                "The provided user ID %s, was already set", cgbv)
                        } else {
                            // lowercase hex SHA-1 of the user id
                            val hashed = try {
                                val digest = MessageDigest.getInstance("SHA-1")
                                // ISO-8859-1 maps each char to one byte, so userId.length matches
                                // the encoded byte count; chars outside Latin-1 become '?'.
                                digest.update(userId.toByteArray(StandardCharsets.ISO_8859_1), 0, userId.length)
                                val builder = StringBuilder()
                                for (byte in digest.digest()) {
                                    // Each digest byte gives two lowercase hex digits, so SHA-1's
                                    // 20 bytes give 40 characters.
                                    builder.append(Character.forDigit((byte.toInt() ushr 4) and 0xf, 16))
                                    builder.append(Character.forDigit(byte.toInt() and 0xf, 16))
                                }
                                builder.toString()
                            } catch (error: NoSuchAlgorithmException) {
                                J4.c_2.b("SHA1")
                                userId
                            }
                            // The short id is the first 16 hex characters of the hash.
                            val shortId = hashed.substring(0, 16)
                            val writeLock = userStore.b
                            // The in-memory id and the saved preference are updated under the same
                            // write lock, so readers never see one without the other.
                            writeLock.lock()
                            try {
                                userStore.c = userId
                                userStore.h.edit().putString("userId", userId).apply()
                            } finally {
                                writeLock.unlock()
                            }
                            userStore.b(shortId)
                            identity = F4.d_2(visitorId, userId, shortId)
                        }
                    }
                } else {
                    readLock.lock()
                    val storedId = userStore.d
                    readLock.unlock()
                    identity = F4.d_2(visitorId, null, storedId)
                }
                if (identity != null) {
                    val eventHandler = optimove.f
                    eventHandler.a()
                    eventHandler.d.a(Collections.singletonList(identity))
                }
            }

            if (!PopupManager.isPopupShowing() && !inAppSuppressed) {
                //Handles optimobile incoming messages to their display
                OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.AUTOMATIC)
            }
        } else {
            // Turning the flag off pauses messages, but only once credentials have been
            // configured.
            if (initialized) {
                OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.PAUSED)
            }
        }
    }

    fun resumeInApp() {
        if (!initialized) {
            return
        }

        // Clearing the flag lets later validations and flag updates switch back to automatic
        // display.
        inAppSuppressed = false
        OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.AUTOMATIC)
    }

    fun suspendInApp() {
        if (!initialized) {
            return
        }

        // While this flag is set, onValidated and onFlashVarsParsed will not resume automatic
        // display.
        inAppSuppressed = true
        OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.PAUSED)
    }

    fun initialise(application: Application)
    {
        this.application = application
        //configuration optimove module

        val featureSet = z4.c_2.a_2().also{
            it.a = hashSetOf(z4.c_2.a_2.a_3.OPTIMOBILE, z4.c_2.a_2.a_3.OPTIMOVE)
        }
        require(!featureSet.a.isEmpty()) {"Feature set cannot be empty"}
        val region = "eu-central-2"
        val mapping = UrlBuilder.defaultMapping(region)
        val aConfig = z4.c_2().also {
            it.g = featureSet
            it.a = region
            it.f = mapping
        }
        z4.b_2.l = aConfig

        // Creates the Optimove SDK instance
        val applicationContext = application.applicationContext
        // Only the first call creates the SDK instance; later calls keep the existing one.
        synchronized(z4.b_2::class.java) {
            if (z4.b_2.k == null) {
                z4.b_2.k = z4.b_2(applicationContext, aConfig)
            }
        }

        if (aConfig.g.a.contains(z4.c_2.a_2.a_3.OPTIMOBILE)) {

            val info = z4.b_2.k.d
            val visitorId = info.e
            val customerId = info.a()

            Optimobile.initialize(application, aConfig, visitorId, customerId)
        }

        if (aConfig.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {

            val preferences = application.getSharedPreferences("com.optimove.sdk.core", Context.MODE_PRIVATE)
            // -1 is written to the tenant logger when no tenant has been stored yet.
            val tenantId = preferences.getInt("tenantId", -1)

            val tenantLogger = J4.d_2()
            tenantLogger.a = application
            tenantLogger.b = tenantId
            J4.c_2.b.add(tenantLogger)
            J4.c_2.b.add(J4.a_2())

            z4.b_2.a(androidx.appcompat.widget.O_2(application, 3))
        }

        val preferenceCenterDesired = aConfig.g.a.contains(z4.c_2.a_2.a_3.PREFERENCE_CENTER)
        if (preferenceCenterDesired) {
            if (!aConfig.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {
                Log.e("OptimovePC", "Preference center requires optimove credentials")
            }
            else {
                L4.a_2.a = Executors.newSingleThreadExecutor()
            }
        }

        val embeddedMessagingDesired = aConfig.g.a.contains(z4.c_2.a_2.a_3.EMBEDDED_MESSAGING)
        if (embeddedMessagingDesired) {
            if (!aConfig.g.a.contains(z4.c_2.a_2.a_3.OPTIMOVE)) {
                Log.e("OptimoveEM", "Embedded messaging requires optimove credentials")
            } else {
                A4.a_2.a = Executors.newSingleThreadExecutor()
            }
        }

        OptimoveInApp.getInstance().setDeepLinkHandler{ _, buttonPress ->
            val urlStr = buttonPress.deepLinkData.get("url") as? String
            // Empty or malformed URLs are logged and dropped; only a parsed URL is passed on, and
            // only if a link handler is set.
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

        // Display starts paused; configureCredentials, onValidated or onFlashVarsParsed enable it
        // later.
        OptimoveInApp.getInstance().setDisplayMode(z4.c_2.b_2.PAUSED)
        GlobalState.sportsConfig.delegate.setWebViewDelegate(instance)
        PopupManager.addListener(instance)

        // loads the module configuration from appconfigapi
        CoroutineScope(Dispatchers.Main).launch {
            // This yields "row" for the l query parameter.
            val lang = "ROW".lowercase(Locale.ROOT)
            val loader = HttpLoader()
            val options = HttpLoader.RequestOptions()
            val url = "${GlobalState.toDisplayText()}/appconfigapi/gen6/android/optimoveconfig?l=${lang}"

            loader.executeRequest(url, options)

            loader.setBytesCallback {
                val body = it.toString(Charsets.UTF_8)
                val json = JsonUtil.fromString<OptimovePayload>(body)
                // This assignment provides the config that isCountryEnabled depends on.
                config = json
            }

            loader.setErrorMessageCallback {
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

    fun attachWebView(webView: BridgedWebView, webviewName: String) {

        // Reset first, so state from a previously attached web view does not carry over to the new
        // one.
        bridge.reset()
        bridge.setWebViewName(webviewName)
        bridge.setWebView(webView)
    }

    companion object {
        val instance = OptimoveModule()
    }

}
