/*
 * Routes JSON messages posted by a card's web page to native actions. Where the payload names a
 * callback, it replies by evaluating a JavaScript call of that name on the same web view.
 * postMessage decodes each message into a WebviewCardMembersPayload and branches on its message
 * field. Branches read or update GlobalState, the cookie store, the clipboard, or the scanner and
 * payment services, and some of them reply later from those services' callbacks. NAV_MEMBERS and
 * onFlashVarsParsed share pendingReload. A login change makes NAV_MEMBERS wait for the next sports
 * config before loading the hopper link, and otherwise it loads the link after a delay. Unmatched
 * messages go to an OAuth handler bound to the card's web view.
 */
package com.calbeza.cardstack

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.cardscan.CardScanner
import com.appsflyer.AppsFlyerLib
import com.calbeza.appsflyermodule.AppsFlyerTracker
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticEvent
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserEvent
import com.calbeza.googlepaymodule.SupportedParams
import com.calbeza.loginlib.oauth.messagehandler.OAuthMembersMessageHandler
import com.calbeza.sportsbook.App
import googlepay.GooglePaySupportStatus
import googlepay.PaymentRequestBody
import googlepay.PaymentService
import logging.EntryType
import logging.LogLevel
import prefill.PrefillHandler

/**
 * The context's package manager is used for scheme lookups, and the context itself is used to open
 * third-party links in a browser.
 */
internal class WebviewCardMessageHandler(
    context: Context, card: WebViewCard
) : MessageHandler, SportsConfigListener {

    val packageManager: PackageManager = context.packageManager
    private val appContext: Context = context
    /**
     * Built on the first message that reaches the else branch, using whichever card is current at
     * that moment. A later currentCard change does not rebind it. If the card or its web view is
     * null on that first use, lazy caches null for the life of this handler.
     */
    private val oauthHandler by lazy {
        this.card?.webView?.let { OAuthMembersMessageHandler(it) }
    }
    private var card: WebViewCard? = card
    /**
     * Set only by NAV_MEMBERS when the login or session flag is "1", and cleared only in
     * onFlashVarsParsed. While it is true, NAV_MEMBERS registers for the sports-config callback
     * instead of loading the hopper link itself.
     */
    private var pendingReload = false

    /**
     * Changing this redirects replies for later messages only. Replies from scans or payments
     * already in flight still go to the card captured when their message arrived.
     */
    var currentCard: WebViewCard?
        get() = card
        set(value) {
            card = value
        }


    override fun postMessage(message: String) {
        // The card is captured once here, so asynchronous replies target it even if currentCard
        // changes before they arrive. Nothing is processed while no card is set.
        val currentCard = card ?: return
        if (message.isNotEmpty()) {
            // Malformed JSON is logged with the exception text and dropped, and a null decode
            // result is dropped without logging. In both cases the page gets no reply.
            val payload = try {
                JsonUtil.fromString(message, WebviewCardMembersPayload::class.java) ?: return
            } catch (e: Exception) {
                GlobalState.logger.log(message = "Failed to decode MembersPayload", level = LogLevel.ERROR, metaData = mapOf("Error" to e.message.orEmpty()))
                return
            }

            when (payload.message) {
                "REQUEST_APPSFLYER" -> {
                    try {
                        // The reply is sent only when a callback is given. The app id is the
                        // package name, and the AppsFlyer id is the library's UID. Either becomes
                        // an empty string when the application context or UID is missing.
                        payload.callback?.let { cb ->
                            val appId = App.appContext?.packageName.orEmpty()
                            val appsFlyerId = App.appContext?.let { ctx ->
                                AppsFlyerLib.getInstance().getAppsFlyerUID(ctx).orEmpty()
                            }.orEmpty()
                            currentCard.webView?.evaluateJavaScript(
                                "$cb({\"message\": \"APP_ID_RESPONSE\", \"appId\": \"${appId}\", \"appsFlyerId\": \"${appsFlyerId}\"})"
                            )
                            GlobalState.logger.log(message = "App ID and AppsFlyer ID sent successfully to User Platform", level = LogLevel.INFO, metaData = mapOf("App ID" to appId, "AppsFlyer ID" to appsFlyerId))
                        } ?: run {
                            GlobalState.logger.log(message = "No callback available for REQUEST_APPSFLYER", level = LogLevel.WARN)
                        }
                    } catch (e: Exception) {
                        GlobalState.logger.log(message = "Unable to send App ID and AppsFlyer ID to User Platform", level = LogLevel.ERROR, metaData = mapOf("Error" to (e.message.orEmpty())))
                    }
                }

                "CLIPBOARD_WRITE" -> {
                    // Only string data is copied, under an empty label. A missing application
                    // context or non-string data returns with no reply.
                    val context = App.appContext ?: return

                    val text = payload.data as? String ?: return

                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("", text)
                    clipboard?.setPrimaryClip(clip)
                }

                "REAUTH_COMPLETE" -> {
                    // This toggles the login flag rather than setting a fixed value, so the
                    // resulting state depends on the state before the message.
                    GlobalState.user.setLoggedIn(!GlobalState.user.isLoggedIn)
                }

                "IFRAME_COMPLETE" -> {
                    // The delegate is told the card was removed before any login change. The login
                    // flag is toggled only when either field is exactly the string "1", so values
                    // like "true" leave it alone.
                    currentCard.delegate?.get()?.onCardRemoved(currentCard)
                    if (payload.loginStateChanged == "1" || payload.sessionTerminated == "1") {
                        GlobalState.user.setLoggedIn(!GlobalState.user.isLoggedIn)
                    }
                }

                "DELAYED_RELOAD" -> currentCard.preventReplay = true
                "SESSION_UPDATED" -> {
                    // This marks the card so it does not replay, then toggles the login flag in
                    // the same way as REAUTH_COMPLETE.
                    currentCard.preventReplay = true
                    GlobalState.user.apply {
                        setLoggedIn(!isLoggedIn)
                    }
                }

                "CardIO_scanCard" -> {
                    // Both a callback and an application context are required before scanning
                    // starts. The ScanCard user event is logged only once both checks pass.
                    val callback = payload.callback
                    if (callback == null) {
                        GlobalState.logger.log(message = "For the CardIO_scanCard post message, members aren't populating the callback for us to communicate back on the scanned card", level = LogLevel.ERROR)
                        return
                    }

                    val applicationContext = App.appContext
                    if (applicationContext == null) {
                        GlobalState.logger.log(message = "For the CardIO_scanCard post message, app context doesn't exist", level = LogLevel.ERROR)
                        return
                    }

                    ActionEvents.logUserEvent(UserEvent.ScanCard)
                    CardScanner.scanCard(applicationContext) { cardScanResult ->
                        if (cardScanResult.success) {
                            // The page is answered only on the success path. For example, success
                            // with errorMessage "0", a non-empty number and expiryMonth 7 sends
                            // the callback. An errorMessage such as "12" is logged as a diagnostic
                            // keyed by the error code. Month 0 or 13, or an empty number, only
                            // logs an error. An unsuccessful scan is ignored.
                            if (cardScanResult.errorMessage != "0") {
                                ActionEvents.logDiagnostic(DiagnosticKey.GoogleServicesCardScanning, "{\"${DiagnosticKey.GoogleServicesCardScanningError.code}\": \"${cardScanResult.errorMessage}\"}")
                            } else {
                                if (cardScanResult.cardNumber.isEmpty()
                                    || cardScanResult.expiryMonth > 12
                                    || cardScanResult.expiryMonth < 1
                                ) {
                                    GlobalState.logger.log(message = "For the CardIO_scanCard post message, card scan returned invalid data from google services", level = LogLevel.ERROR)
                                } else {
                                    // Expiry month and year are written as bare JSON numbers. Card
                                    // number and platform id are quoted strings.
                                    currentCard.webView?.evaluateJavaScript(
                                        "$callback({\"message\": \"CardIO_scanCard_callback\", \"result\": \"true\", \"cardNumber\": \"${cardScanResult.cardNumber}\", \"expiryMonth\": ${cardScanResult.expiryMonth}, \"expiryYear\": ${cardScanResult.expiryYear}, \"appPlatformId\": \"${GlobalState.user.platformId}\"})"
                                    )
                                    ActionEvents.logEvent(DiagnosticEvent.CardScanningCompleteGoogle)
                                }
                            }
                        }
                    }
                }

                "cardIO_supported" -> {
                    val callback = payload.callback
                    if (callback == null) {
                        GlobalState.logger.log(message = "For the cardIO_supported post message, members aren't populating the callback for us to communicate back on the supported status", level = LogLevel.ERROR)
                        return
                    }

                    val applicationContext = App.appContext
                    if (applicationContext == null) {
                        GlobalState.logger.log(message = "For the CardIO_scanCard post message, app context doesn't exist", level = LogLevel.ERROR)
                        return
                    }

                    // Support is judged only by Play Services availability. The result is sent as
                    // the quoted string "true" or "false", not as a JSON boolean.
                    val isGoogleServicesCardScanningAvailable = App.isPlayServicesAvailable(applicationContext)
                    currentCard.webView?.evaluateJavaScript(
                        "$callback({\"message\": \"cardIO_supported_callback\", \"result\": \"$isGoogleServicesCardScanningAvailable\", \"appPlatformId\": \"${GlobalState.user.platformId}\"})"
                    )
                }

                "customSchemes_schemesSupported" -> {
                    val callback = payload.callback
                    if (callback == null) {
                        GlobalState.logger.log(message = "For the customSchemes_schemesSupported post message, members aren't populating the callback for us to communicate back on the supported status", level = LogLevel.ERROR)
                        return
                    }

                    val schemes = payload.schemes
                    if (schemes == null) {
                        GlobalState.logger.log(message = "For the customSchemes_schemesSupported post message, members aren't populating the scheme they want us to check to open, in their schemes array", level = LogLevel.ERROR)
                        return
                    }

                    val scheme = schemes.firstOrNull() ?: ""
                    val schemeUri = Uri.parse("$scheme://")
                    if (scheme == "") {
                        GlobalState.logger.log(message = "For the customSchemes_schemesSupported post message, members aren't populating the scheme they want us to check to open, in their schemes array, or it's in an invalid format", level = LogLevel.ERROR)
                        return
                    }

                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = schemeUri
                    }

                    // A reply is sent only when at least one default activity can handle the
                    // scheme. For an unsupported scheme the page receives nothing.
                    val schemeSupported = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
                    if (schemeSupported) {
                        currentCard.webView?.evaluateJavaScript(
                            "$callback({\"message\":\"customSchemes_schemesSupported_callback\", \"schemes\":\"${scheme}\", \"appPlatformId\":\"${GlobalState.user.platformId}\"})"
                        )
                    }
                }

                "customSchemes_schemesSupported_openScheme" -> {
                    if (Uri.parse(payload.scheme ?: "") == null) {
                        GlobalState.logger.log(message = "For the customSchemes_schemesSupported_openScheme post message, members are sending an invalid url for us to hit a payment provider", level = LogLevel.ERROR, metaData = mapOf("Payload scheme" to (payload.scheme ?: "")))
                        return
                    }

                    val schemeUri = Uri.parse(payload.scheme ?: "")
                    if (schemeUri != null) {
                        App.appContext?.let {
                            // NEW_TASK is set because the activity is started from the application
                            // context, not from an Activity. If no app handles the URI, the error
                            // is logged instead of thrown.
                            val intent = Intent(Intent.ACTION_VIEW, schemeUri).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            try {
                                it.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                GlobalState.logger.log(message = "For the customSchemes_schemesSupported_openScheme post message, no app can open the scheme", level = LogLevel.ERROR, metaData = mapOf("Error" to e.message.orEmpty()))
                            }
                        }
                    }
                }

                "NAV_MEMBERS" -> {
                    // Each optional field is applied on its own, and absent fields leave the
                    // matching cookie and user setting unchanged. Language, time zone and odds
                    // display are each written both as an "aps03" cookie and into
                    // GlobalState.user.
                    currentCard.preventReplay = true

                    payload.sessionId?.let {
                        CookieStoreManager.getInstance().setSessionToken(it)
                    }

                    payload.aaat?.let {
                        CookieStoreManager.getInstance().setAaatToken(it)
                    }

                    payload.languageId?.let {
                        CookieStoreManager.getInstance().setCookie(
                            "aps03", "lng", it.toString()
                        )

                        GlobalState.user.updateLanguageId(it.toString())

                    }
                    payload.timeZone?.let {
                        CookieStoreManager.getInstance().setCookie(
                            "aps03", "tzi", it.toString()
                        )

                        GlobalState.user.setTzi(it.toString())

                    }
                    payload.oddsDisplay?.let {
                        CookieStoreManager.getInstance().setCookie(
                            "aps03", "oty", it.toString()
                        )

                        // The odds value is parsed as an integer and mapped through
                        // OddsFormat.lookup. When lookup returns null, the cookie is still written
                        // but the user's odds format is not changed.
                        OddsFormat.lookup(it.toString().toInt())?.let { format -> GlobalState.user.updateOddsFormat(format) }

                    }
                    payload.inactivityTime?.let {
                        GlobalState.user.setInactivityTimeout(it.toString())
                    }


                    // pendingReload is raised before the toggle. It stays raised until
                    // onFlashVarsParsed consumes it, so a later NAV_MEMBERS without a login change
                    // also takes the listener path.
                    if (payload.loginStateChanged == "1" || payload.sessionTerminated == "1") {
                        pendingReload = true
                        GlobalState.user.setLoggedIn(!GlobalState.user.isLoggedIn)
                    }

                    // With no reload pending, the hopper link opens after a delay of 1.0 via
                    // after. Otherwise this handler registers with the sports config, and
                    // onFlashVarsParsed does the load.
                    if (!pendingReload) {
                        after(1.0f) {
                            hopperFailureOrOpen(currentCard)
                        }
                    } else {
                        GlobalState.sportsConfig.addDelegate(this)
                    }

                }

                "NAV_BROWSERRETURN" -> {
                    val webView = currentCard.webView
                    // Only NavigatableWebView supports the return hook. The old handler is cleared
                    // first, so an empty or null urlContains leaves no handler installed, not the
                    // previous one.
                    if (webView is NavigatableWebView) {
                        webView.navBrowserReturnHandler = null

                        val urlContains = payload.urlContains
                        val webviewReturn = payload.webviewReturn

                        if (urlContains != null && !urlContains.isEmpty()) {
                            webView.navBrowserReturnHandler = ExternalUrlLauncher(
                                urlContains, webviewReturn
                            )
                        } else {
                            GlobalState.logger.log(message = "Members is sending empty/null urlContains with NAV_BROWSERRETURN", level = LogLevel.ERROR)
                        }
                    }
                }

                "GOOGLEPAY_REQUEST_PAYMENT" -> {
                    // The payment request is built from the whole raw message, not from the
                    // decoded payload. Without a callback, no payment is requested.
                    val paymentRequestBody = PaymentRequestBody(message)
                    payload.callback?.let { callback ->
                        PaymentService.instance.requestPayment(paymentRequestBody) { result ->
                            sendGooglePayPayment(currentCard, callback, result)
                        }
                    }
                }

                "NAV_3RDPARTY" -> {
                    val url = payload.url

                    // A missing url is passed on as an empty string.
                    AppNavigationManager.openInBrowser(appContext, url ?: "")
                }

                "PROVE_PREFILL" -> {
                    // The prefill handler receives the raw message string and the card's web view.
                    currentCard.webView?.let { PrefillHandler.handle(message, it) }
                }

                "GOOGLEPAY_REQUEST_SUPPORTED" -> {
                    payload.callback?.let { callback ->
                        val applicationContext = App.appContext ?: return

                        // Card schemes are split on commas without trimming. For example,
                        // "VISA,MASTERCARD" gives two entries, but "VISA, MASTERCARD" keeps a
                        // leading space on the second. The allow flags are true only for "true" in
                        // any letter case, and are false when missing.
                        val cardSchemes = payload.cardSchemes?.split(",")?.toList()
                        val allowCreditCards = payload.allowCreditCards?.toBoolean() ?: false
                        val allowPrepaidCards = payload.allowPrePaidCards?.toBoolean() ?: false

                        PaymentService.instance.checkSupported(SupportedParams(cardSchemes, allowCreditCards, allowPrepaidCards), applicationContext) { supported ->
                            showGooglePaySupported(currentCard, callback, supported)
                        }
                    }
                }

                "GOOGLEPAY_COMPLETE_PAYMENT" -> {
                    // Only an explicit true counts as success and triggers a balance refresh. Null
                    // or false is logged as a failed deposit.
                    if (payload.success == true) {
                        GlobalState.logger.log(entryType = EntryType.MEMBERS_ENTRY, message = "GooglePay Members Deposit Completed", level = LogLevel.INFO)
                        GlobalState.user.balanceModel.refreshBalances()
                    } else {
                        GlobalState.logger.log(entryType = EntryType.MEMBERS_ENTRY, message = "GooglePay Members Deposit Failed", level = LogLevel.INFO)
                    }
                }

                "AF_EVENT" -> {
                    // The tracker receives the raw message, not the decoded payload.
                    AppsFlyerTracker.Companion.trackEvent(message)
                }

                else -> {
                    // Messages the OAuth handler does not support, or any message when the handler
                    // is null, are dropped silently. The handler gets both the selected payload
                    // fields and the raw message.
                    oauthHandler?.takeIf { it.isSupportedMessage(payload.message) }?.also { handler ->
                        handler.handleMessage(
                            OAuthMembersMessageHandler.Payload(payload.message, payload.sourceOrigin, payload.url, payload.callback, payload.type),
                            message
                        )
                    }
                }
            }

        }
    }

    /**
     * Reads the hopper link from the card config each time it is called. An empty URL is logged as
     * an error. Otherwise the link is loaded into the given card's web view, and a null card or
     * web view does nothing.
     */
    private fun hopperFailureOrOpen(currentCard: WebViewCard?) {
        val hopperUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.HOPPER)

        if (hopperUrl.isEmpty()) {
            GlobalState.logger.log(message = "Hopper link in WebviewCard failed to get URL", level = LogLevel.ERROR)
        } else {
            currentCard?.webView?.loadUrl(hopperUrl)
        }
    }

    /**
     * The status text comes from the support status's value and is sent as a quoted string under
     * the GOOGLEPAY_SUPPORTED message.
     */
    private fun showGooglePaySupported(currentCard: WebViewCard, callback: String, supported: GooglePaySupportStatus) {
        val supported = "{\"message\": \"GOOGLEPAY_SUPPORTED\", \"status\": \"${supported.value}\"}"
        currentCard.webView?.evaluateJavaScript(
            "$callback($supported)"
        )
    }

    private fun sendGooglePayPayment(currentCard: WebViewCard, callback: String, paymentResult: Pair<Boolean, String?>) {
        // The result flag is written as a bare JSON boolean. The token is interpolated inside
        // quotes, so a null token reaches the page as the string "null".
        val status = "{\"message\": \"GOOGLE_PAY_PAYMENT\", \"result\": ${paymentResult.first}, \"encryptedPaymentToken\": \"${paymentResult.second}\"}"
        currentCard.webView?.evaluateJavaScript(
            "$callback($status)"
        )
    }

    private fun isGoogleServiceCardScanningAllowed(): Boolean {
        val cardIOCountryExclusions = GlobalState.session?.getConfigValue(ConfigKey.GoogleServiceCardScanningCountryIDExclusionList)

        if (cardIOCountryExclusions != null) {
            if (cardIOCountryExclusions == "*") {
                return false
            }

            val exclusions = cardIOCountryExclusions.split(",").filter { it.isNotEmpty() }
            val excluded = exclusions.any { it == GlobalState.user.countryId }

            if (excluded) {
                return false
            }
        }

        return true
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // This returns immediately unless NAV_MEMBERS raised pendingReload, so config updates at
        // other times are ignored.
        if (!pendingReload) return
        pendingReload = false

        // The flag is cleared and the delegate removed before scheduling the load. That way, a
        // further config update cannot load the hopper link a second time for the same NAV_MEMBERS
        // message.
        GlobalState.sportsConfig.removeDelegate(this)

        after(1.0f) {
            // Reads the card field when the delayed block runs, so the link loads into whatever
            // card is current then. The direct NAV_MEMBERS path instead uses the card it captured.
            hopperFailureOrOpen(card)
        }
    }

    override fun onReloadStarted() {

    }
}
