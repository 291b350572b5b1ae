/*
 * Bridges a web view's quick deposit request to native code. postMessage replaces any running job
 * and submits a Google Pay token. In test mode it then decodes the payload, sets the cached
 * BalancePreferences balance and opens QuickDepositOverlay; otherwise it navigates to the
 * configured deposit link. The overlay later calls onComplete, which reports through the payload's
 * JavaScript callback whether the balance changed. launchPayload and lastAccountId are written in
 * postMessage and read in onComplete.
 */
package com.calbeza.mainmodule

import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.launcher.QuickDepositOverlay
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.quickdepositmodule.QuickDepositParams
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import payment.PaymentSettings
import java.lang.ref.WeakReference

class LaunchQuickDepositHandler(
    webView : BridgedWebView,
    private var repository: PaymentSettings
) : MessageHandler {
    /**
     * SupervisorJob keeps one failed job from cancelling the scope, so later messages can still
     * launch.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Held weakly so this handler does not keep the web view alive; once it is collected,
     * onComplete sends nothing.
     */
    private val webViewRef : WeakReference<BridgedWebView> = WeakReference(webView)
    private var postJob : Job? = null
    private var launchPayload : LaunchQuickDepositPayload? = null
    private var lastAccountId : String? = null

    fun onComplete(balanceChanged : Boolean? = null) {
        // In iframe mode the overlay's flag decides, with null counted as false; otherwise a
        // change of signed-in user since launch counts as a balance change, e.g. lastAccountId a
        // against userId b gives true.
        val quickDepoMode = GlobalState.session?.getConfig(ConfigKey.QuickDepositIframeEnabled) == "1"
        val balanceHasChanged = if (quickDepoMode) {
            balanceChanged ?: false
        } else {
            lastAccountId != GlobalState.lazyHandlerTwo.userId
        }
        webViewRef.get()?.let {
            // With a callback named onDone and a changed balance, this evaluates onDone(true).
            it.evaluateJavaScript("${launchPayload?.callback}($balanceHasChanged)")
        }
    }

    override fun postMessage(message: String) {
        // Cancelling the previous job means only the newest message's work continues past its next
        // suspension point.
        postJob?.cancel()
        postJob = coroutineScope.launch {
            // A null token is sent as an empty string.
            repository.submitGooglePay(repository.token.orEmpty())

            if (repository.isTestMode) {
                try {
                    launchPayload = JsonUtil.fromString(
                        message,
                        LaunchQuickDepositPayload::class.java
                    )
                } catch (e : JsonSyntaxException) {
                    GlobalState.logger.log(message = "Could not decode quick deposit payload data from message",
                        level = LogLevel.WARN,
                        metaData = mapOf("Error" to e.message.orEmpty(), "SportsUI message" to message),
                        entryType = EntryType.QUICK_DEPOSIT_ENTRY)
                    // Stops this message without opening the overlay; launchPayload keeps whatever
                    // value it held before.
                    return@launch
                }

                launchPayload?.let { quickDepositPayload ->
                    // Cached, stored or newly created balance preferences
                    val preferencesKey = BalancePreferences::class.qualifiedName
                    val preferences: Serializable2
                    // qualifiedName is null for local or anonymous classes; then a fresh instance
                    // is used and is not cached.
                    if (preferencesKey == null) {
                        preferences = BalancePreferences::class.constructors.first().call()
                    } else {
                        val cached = UserPreferences.additionalPrefs[preferencesKey]
                        if (cached != null) {
                            preferences = cached as BalancePreferences
                        } else {
                            val stored = UserPreferences.userPreferences?.getString(preferencesKey, null)
                            // Stored JSON that fails to parse falls back to a new default
                            // instance, as does a missing entry; defaults come from calling the
                            // first constructor with no arguments.
                            preferences = if (stored != null) {
                                try {
                                    JsonUtil.fromStringWithType<BalancePreferences>(stored, object : TypeToken<BalancePreferences>() {}.type)
                                } catch (e : Exception) {
                                    BalancePreferences::class.constructors.first().call()
                                }
                            } else {
                                BalancePreferences::class.constructors.first().call()
                            }
                            // Caching here makes the balance set below land on the shared
                            // in-memory instance that later lookups return.
                            UserPreferences.additionalPrefs[preferencesKey] = preferences
                        }
                    }
                    (preferences as BalancePreferences).balance = quickDepositPayload.amount

                    // Captured before the overlay opens so onComplete can detect a user switch.
                    lastAccountId = GlobalState.lazyHandlerTwo.userId

                    val quickDepositParams = QuickDepositParams(
                        amount = quickDepositPayload.amount,
                        origin = quickDepositPayload.origin,
                        repository.retryCount
                    )
                    val instance = QuickDepositOverlay.getInstance()
                    instance.openQuickDeposit(
                        quickDepositParams, this@LaunchQuickDepositHandler::onComplete
                    )
                }
            } else {
                // Outside test mode no payload is decoded; an empty URL is logged as an error and
                // nothing opens.
                val depositLink = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
                if (depositLink.isEmpty()) {
                    GlobalState.logger.log(message = "Deposit link in DefaultWebViewHandler failed to get URL",
                        level = LogLevel.ERROR)
                } else AppNavigationManager.navigateTo(depositLink)
            }
        }
    }
}
