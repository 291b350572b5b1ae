package com.calbeza.loginlib.oauth

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.after
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.ScannerType
import logging.LogLevel
import org.json.JSONObject
import java.lang.ref.WeakReference
import oauthconfig.ProviderConfigPair

/**
 * Launches the OAuth flow and relays the javascript message back once
 * the OAuth provider redirects to our deep link.
 */
open class OauthRedirectHandler(
    private val callback: ProviderConfigPair,
    val url: Uri,
    val javascriptCallback: String,
    val webView: WeakReference<BridgedWebView>
) : IntentListener {

    private companion object {
        const val CODE = "code"
        const val ERROR = "error"
        const val ERROR_DESCRIPTION = "error_description"
    }

    /**
     * Moves from NONE to WAITING on launch, then to RECEIVED or TIMED_OUT, whichever happens
     * first.
     */
    private var state = OauthState.NONE

    /**
     * Gives up waiting for the callback shortly after the custom tab has returned.
     */
    private fun scheduleTimeout() {
        // Fires one second after the custom tab returns; if the callback already arrived, state is
        // RECEIVED and nothing is sent.
        after(1.0f) {
            if (state == OauthState.WAITING) {
                state = OauthState.TIMED_OUT
                MainActivity.removeIntentListener(this)
                (webView.get())?.evaluateJavaScript("$javascriptCallback({\"message\":\"NAV_OAUTH_COMPLETE\", \"error\":\"Unknown\", \"error_description\":\"The operation wasn't completed\"})")
                    ?: GlobalState.logger.log(
"No webview present to relay NAV_OAUTH_COMPLETE message", LogLevel.ERROR)
            }
        }
    }

    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}

    /**
     * Relays a javascript message to the javascript callback in the webview
     */
    open fun relayRedirect(dataString: String) {

        /**
         * Work on the assumption that the the uri is https://www.redirect.com?code=RESPONSE_CODE
         */
        NavOauthRedirectResponse(dataString).let { navOathResponse ->
            (webView.get())?.evaluateJavaScript("${javascriptCallback}(${buildResponseJson(navOathResponse)})")
                ?: GlobalState.logger.log(
"No webview present to relay NAV_OAUTH_COMPLETE message", LogLevel.ERROR)
        }
    }

    private fun buildResponseJson(navOathResponse: NavOauthRedirectResponse): String {
        /**
         * Build up a concatenation of JSON
         * But do not allow empty values to be introduced into the JSON for any part of the payload
         */
        return StringBuilder().apply {
            // Each part starts with a comma because it follows the fixed message field added
            // below.
            navOathResponse.code.takeIf { it.isNotEmpty() }?.let {
                append(", \"code\":${JSONObject.quote(it)}")
            }
            navOathResponse.error.takeIf { it.isNotEmpty() }?.let {
                append(", \"error\":${JSONObject.quote(it)}")
            }
            navOathResponse.errorDescription.takeIf { it.isNotEmpty() }?.let {
                append(", \"error_description\":${JSONObject.quote(it)}")
            }
            // isEmpty checks the builder, so the fallback error is added only when code, error and
            // description are all empty.
            if (isEmpty()) {
                append(", \"error\":\"Unknown\"")
                append(", \"error_description\":\"No auth code or error found in url\"")
            }
            // The callback url comes from redirectConfig but is added only when appSwitchConfig
            // also has a callbackUrl.
            callback.appSwitchConfig?.takeIf { it.callbackUrl != null }?.let {
                callback.redirectConfig?.callbackUrl?.let { callbackUrl ->
                    append(", \"callbackurl\": \"$callbackUrl\"")
                    append(", \"supportsAppSwitching\": true")
                }
            }
        }.toString().let { payload ->
            "{\"message\":\"NAV_OAUTH_COMPLETE\" $payload}"
        }
    }

    data class NavOauthRedirectResponse(
        private val dataString: String
    ) {
        val code = parseCode()
        val error = extractParam(ERROR, "&")
        val errorDescription = extractParam(ERROR_DESCRIPTION, "#")

        private fun parseCode(): String {
            // Keeps everything after "code=": "?code=ab&state=1" gives "ab&state=1".
            var code = dataString.substringAfter("$CODE=", "")
            if (code.isEmpty()) {
                code = extractParam(CODE, "&")
            }
            return code
        }

        /**
         * Gives an empty string when either the param or the delimiter is missing: "error=x" with
         * "&" gives "".
         */
        private fun extractParam(param: String, delimiter: String) =
            dataString.substringAfter("$param=", "").substringBefore(delimiter, "")
    }

    open fun launch() {
        state = OauthState.WAITING
        MainActivity.addIntentListener(this)
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.data = url
        // The timeout is scheduled only once the custom tab activity returns, not at launch.
        MainActivity.startActivityForResultWithCallback(ScannerType.CUSTOM_TABS, customTabsIntent.intent) {
            scheduleTimeout()
        }
    }

    /**
     * Handles the oauth callback deep link and relays it to the requesting webview,
     * unless the wait for it has already timed out.
     */
    override fun onNewIntent(intent: Intent) {
        val dataString = intent.dataString ?: return
        // Other deep links are ignored and the handler stays registered.
        if (!dataString.contains("/oauth/external/callback")) {
            return
        }
        // A late callback is dropped so the page never gets a second result after the timeout
        // message.
        if (state == OauthState.TIMED_OUT) {
            GlobalState.logger.log(
"Oauth intent received after timeout period", LogLevel.ERROR)
            return
        }
        state = OauthState.RECEIVED
        MainActivity.removeIntentListener(this)
        relayRedirect(dataString)
    }

    enum class OauthState {
        NONE, WAITING, TIMED_OUT, RECEIVED
    }
}
