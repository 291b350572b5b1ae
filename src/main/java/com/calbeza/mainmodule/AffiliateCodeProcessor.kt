/*
 * Sends an affiliate code, received from AppsFlyerTracker, to the affiliates URL from
 * CardConfigLoader, and sends it again after each session change. The singleton registers itself
 * as a SportsConfig delegate when it is created, and register() starts the tracker, whose callback
 * stores the code and tries delivery. Each attempt must pass a chain of guards before an
 * HttpLoader request goes out: a code is present, it is not yet delivered, the config is parsed,
 * the retry cap is not reached, a session token exists and no request is in flight. A persisted
 * AFFILIATE_CODE_DELIVERED flag records success, and a new code, a session change or a config
 * parse clears it.
 */
package com.calbeza.mainmodule

import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.appsflyermodule.AppsFlyerTracker
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import logging.EntryType
import logging.LogLevel

class AffiliateCodeProcessor private constructor() : SportsConfigListener {
    companion object {
        /**
         * Caps failed requests: handleRegistrationFailure counts each one, deliverAffiliateCode
         * stops once the count reaches this value, and a new code or session change resets the
         * count to 0.
         */
        private const val MAX_DELIVERY_ATTEMPTS: Int = 10
        val instance: AffiliateCodeProcessor = AffiliateCodeProcessor()
    }

    init {
        GlobalState.sportsConfig.addDelegate(this)
    }

    /**
     * Set by onFlashVarsParsed, which then runs onSessionChanged, so a code that arrives before
     * the config is parsed is sent at that point.
     */
    private var configReady: Boolean = false
    private var affiliateCode: String? = null
    private var deliveryAttempts: Int = 0
    /**
     * True while a request is in flight; both handlers clear it, so a deliverAffiliateCode call in
     * between returns without sending a duplicate request.
     */
    private var processing: Boolean = false

    override fun onReloadStarted() {}

    /**
     * Every parse, not just the first, goes through onSessionChanged, which clears the delivered
     * flag and the attempt count.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        configReady = true
        onSessionChanged()
    }

    fun register(application: App) {
        AppsFlyerTracker.start(application) { success, affiliateCode ->
            onAffiliateCodeLoaded(success, affiliateCode)
        }
    }

    private fun onAffiliateCodeLoaded(success: Boolean, affiliateCode: String?) {
        // A failed or null result keeps any earlier code and its delivery state unchanged.
        if (!success) return
        if (affiliateCode == null) return

        this.affiliateCode = affiliateCode
        // A new code clears the persisted flag so it is sent even if an earlier code was already
        // delivered.
        UserPreferences.setBooleanPref(FeatureFlagKey.AFFILIATE_CODE_DELIVERED, false)
        deliveryAttempts = 0

        deliverAffiliateCode()
    }

    fun onSessionChanged() {
        GlobalState.logger.log("Resending affiliate code due to change of session", LogLevel.INFO,
            entryType = EntryType.GENERAL_ENTRY)
        UserPreferences.setBooleanPref(FeatureFlagKey.AFFILIATE_CODE_DELIVERED, false)
        deliveryAttempts = 0

        deliverAffiliateCode()
    }

    private fun deliverAffiliateCode() {
        // No AppsFlyer code to pass to AffiliateClickHandlerAPI
        if (affiliateCode.isNullOrEmpty()) return

        // AppsFlyer code already sent to AffiliateClickHandlerAPI
        if (UserPreferences.getBooleanPref(FeatureFlagKey.AFFILIATE_CODE_DELIVERED) == true) {
            GlobalState.logger.log("Affliate code already sent to AffiliateClickHandlerAPI", LogLevel.INFO,
                entryType = EntryType.GENERAL_ENTRY)
            return
        }

        // Members flashVars not ready
        if (!configReady) {
            GlobalState.logger.log("SportsConfig not ready, can't process AffiliateCode", LogLevel.INFO,
                entryType = EntryType.GENERAL_ENTRY)
            return
        }

        // Maximum delivery attempts reached, dont call AffiliateClickHandlerAPI again
        if (deliveryAttempts >= MAX_DELIVERY_ATTEMPTS) {
            GlobalState.logger.log("Maxiumum delivery attempts of affiliate code to AffiliateClickHandlerAPI reached for this session", LogLevel.WARN)
            return
        }

        // Session ID not found, don't call AffiliateClickHandlerAPI
        if (null == CookieStoreManager.getInstance().getSessionToken()) {
            GlobalState.logger.log("Session ID does not exist, not attempting AffiliateClickHandlerAPI call", LogLevel.WARN,
                entryType = EntryType.GENERAL_ENTRY)
            return
        }

        // Already processing an AppsFlyer code
        if (processing) {
            GlobalState.logger.log("Already processing affiliate code", LogLevel.INFO,
                entryType = EntryType.GENERAL_ENTRY)
            return
        }

        processing = true

        val address = CardConfigLoader.getInstance().getUrlById(WebLinkId.AFFILIATES)
        // An empty URL also resets processing, so later calls are not blocked by this failed
        // attempt.
        if (address.isEmpty()) {
            GlobalState.logger.log("Affiliate link in AffiliateCodeProcessor failed to get URL", LogLevel.ERROR)
            processing = false
            return
        }
        // The code is added as an extra query parameter: an address ending "?id=1" with code "abc"
        // gives a request ending "?id=1&affiliate=abc".
        val requestUrl = "$address&affiliate=$affiliateCode"

        HttpLoader().apply {
            executeRequest(requestUrl, HttpLoader.RequestOptions())
            bytesCallback = { handleRegistrationSuccess(it) }
            errorMessageCallback = { handleRegistrationFailure(it) }
        }
    }

    private fun handleRegistrationSuccess(it: ByteArray) {
        processing = false

        GlobalState.logger.log("Affiliate code sent to AffiliateClickHandlerAPI", LogLevel.INFO,
            entryType = EntryType.GENERAL_ENTRY)
        UserPreferences.setBooleanPref(FeatureFlagKey.AFFILIATE_CODE_DELIVERED, true)
    }

    private fun handleRegistrationFailure(it: String) {
        processing = false

        GlobalState.logger.log("Affiliate registration failed, Members AffiliateClickHandlerAPI threw an error", LogLevel.ERROR,
            mapOf("Error" to it))

        // The retry passes through every guard again, so a delivered flag, a missing token or an
        // in-flight request ends it. After ten failures in a row deliveryAttempts is 10 and the
        // retried call stops at the cap check.
        deliveryAttempts++
        after(10.0f) { deliverAffiliateCode() }
    }
}
