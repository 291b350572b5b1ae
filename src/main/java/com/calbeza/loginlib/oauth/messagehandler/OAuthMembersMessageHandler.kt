/*
 * Handles the web page's OAuth bridge messages for a BridgedWebView and replies by running
 * JavaScript callbacks in the page. NAV_OAUTH_SUPPORTED picks the provider and answers with
 * callback URLs from OauthRedirectFactory, and NAV_OAUTH launches the provider's login handler for
 * a given URL. shouldHandleUrl catches the OAuth login step and hands it to a protocol bridge. All
 * three paths share providerType, so the provider set by an earlier message decides how later
 * messages and intercepted URLs are treated.
 */
package com.calbeza.loginlib.oauth.messagehandler

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.loginlib.oauth.OauthRedirectFactory
import com.calbeza.loginlib.oauth.OauthType
import com.calbeza.sportsbook.App
import logging.LogLevel
import java.lang.ref.WeakReference

class OAuthMembersMessageHandler(
    private val webView: BridgedWebView
): WebBridgeListener {

    /**
     * Shared provider state, STANDARD until a message sets it; only handleMessage changes it, and
     * shouldHandleUrl reads whatever value was set last.
     */
    private var providerType: OauthType = OauthType.STANDARD

    override fun onWebPageReady() = Unit
    override fun onPageReload() = Unit
    override fun onWebViewPause() = Unit
    override fun onWebViewClose() = Unit
    override fun onFinishLoad() = Unit

    private val supportedMessages: List<String> = listOf(
        "NAV_OAUTH_SUPPORTED",
        "NAV_OAUTH",
    )

    /**
     * A null message yields false; otherwise the message must match one of the two names exactly,
     * including case.
     */
    fun isSupportedMessage(message: String?): Boolean {
        return message?.let {
            supportedMessages.contains(message)
        } ?: false
    }

    fun handleMessage(payload: Payload, originalMessageBody: String) {
        when (payload.message) {
            "NAV_OAUTH_SUPPORTED" -> {
                // Without a callback name there is nowhere to send a reply, so the message is
                // logged and dropped with no answer to the page.
                val callback = payload.callback ?: run {
                    GlobalState.logger.log(
                        "For the NAV_OAUTH_SUPPORTED post message, members aren't populating the callback for us to communicate back on the supported status",
                        LogLevel.ERROR,
                        mapOf("Original message body" to originalMessageBody)
                    )
                    return
                }

                // A missing type is looked up as 0, so it fails only when lookup(0) returns null.
                val providerTypeValue = payload.type ?: 0
                val provider = OauthType.lookup(providerTypeValue)

                if (provider == null) {
                    // An unknown type gets a false result listing every OauthType entry, and
                    // providerType keeps its earlier value.
                    val supportedProvidersDescription = OauthType.entries.joinToString(", ") { it.toString() }
                    webView.evaluateJavaScript(
                        "$callback({\"message\": \"NAV_OAUTH_SUPPORTED_CALLBACK\", \"result\": false, \"supportedProviders\": [$supportedProvidersDescription] })"
                    )
                    GlobalState.logger.log(
                        "Received invalid oauth provider type from NAV_OAUTH_SUPPORTED",
                        LogLevel.ERROR,
                        mapOf(
                            "Original message body" to originalMessageBody,
                            "payload.type" to (payload.type?.toString() ?: "missing"),
                            "Supported providers" to "[$supportedProvidersDescription]"
                        )
                    )
                    return
                }
                providerType = provider

                // Standard and MitID providers answer through the native protocol callback
                val responseCallback = when (providerType) {
                    // MITID and STANDARD reply through the fixed protocol callback instead of the
                    // page's callback; other providers use the page's callback.
                    OauthType.MITID, OauthType.STANDARD -> {
                        val appSwitchIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("com.elletia.bet365.application://")
                        )
                        // If no app context is available, the handler returns here and the page
                        // gets no reply.
                        val context = App.appContext ?: return
                        val appSwitchActivities = context.packageManager.queryIntentActivities(
                            appSwitchIntent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                        "ns_hostprotocollib_protocol.WebkitProtocol.Callback"
                    }
                    else -> callback
                }

                // Destructures the factory's two results: the plain callback URL and the
                // app-switching callback URL.
                val (callbackUrl, appSwitchingCallbackUrl) =
                    OauthRedirectFactory.createCallback(providerType)
                // Three replies are possible: both URLs give result true with
                // supportsAppSwitching, only the callback URL gives true without app-switch
                // fields, and no callback URL gives false.
                callbackUrl?.callbackUrl?.let { oauthCallbackUrl ->
                    appSwitchingCallbackUrl?.callbackUrl?.let { oauthAppSwitchCallbackUrl ->
                        webView.evaluateJavaScript(
                            "$responseCallback({\"message\": \"NAV_OAUTH_SUPPORTED_CALLBACK\", \"result\": true, \"callbackurl\": \"$oauthCallbackUrl\", \"providerType\": ${providerType.value}, \"appswitchurl\": \"$oauthAppSwitchCallbackUrl\", \"supportsAppSwitching\": true })"
                        )
                    } ?: run {
                        webView.evaluateJavaScript(
                            "$responseCallback({\"message\": \"NAV_OAUTH_SUPPORTED_CALLBACK\", \"result\": true, \"callbackurl\": \"$oauthCallbackUrl\", \"providerType\": ${providerType.value} })"
                        )
                    }
                } ?: run {
                    webView.evaluateJavaScript(
                        "$responseCallback({\"message\": \"NAV_OAUTH_SUPPORTED_CALLBACK\", \"providerType\": ${providerType.value}, \"result\": false })"
                    )
                }
            }
            "NAV_OAUTH" -> {
                // A known type replaces the provider, an unknown one falls back to STANDARD, and a
                // missing type keeps the value left by NAV_OAUTH_SUPPORTED.
                payload.type?.let {
                    providerType = OauthType.lookup(it) ?: OauthType.STANDARD
                }

                // The same split as the supported check: MITID and STANDARD use the fixed protocol
                // callback, while other providers need payload.callback or the message is logged
                // and dropped.
                val callback = when (providerType) {
                    OauthType.MITID, OauthType.STANDARD -> {
                        "ns_hostprotocollib_protocol.WebkitProtocol.Callback"
                    }
                    else -> {
                        payload.callback ?: run {
                            GlobalState.logger.log(
                                "For the NAV_OAUTH post message, members aren't populating the callback for us to communicate back on the status",
                                LogLevel.ERROR,
                                mapOf("Original message body" to originalMessageBody)
                            )
                            return
                        }
                    }
                }

                // url is null only when payload.url is absent, since a present string is parsed
                // into a Uri.
                val url = payload.url?.let { Uri.parse(it) }

                if (url == null) {
                    GlobalState.logger.log(
                        "For the NAV_OAUTH post message, members aren't providing a valid url for the Identity Provider login page",
                        LogLevel.ERROR,
                        mapOf("Original message body" to originalMessageBody)
                    )
                    // The page still gets a NAV_OAUTH_COMPLETE reply, with error "unknown", so it
                    // is not left waiting.
                    webView.evaluateJavaScript(
                        "$callback({\"message\": \"NAV_OAUTH_COMPLETE\", \"error\": \"unknown\", \"errorDescription\": \"No URL provided\" })"
                    )
                } else {
                    // The handler is built for the current provider and reports back through the
                    // chosen callback.
                    OauthRedirectFactory.createHandler(providerType, url, callback, webView).launch()
                }
            }
        }
    }

    // Intercepts the OAuth login step and passes the URL to the protocol bridge
    override fun shouldHandleUrl(url: String): Boolean {
        // Lowercasing makes the path check case-insensitive, so "/Step/OAuth/Login" also matches.
        val lowercaseUrl = url.lowercase()

        return if (lowercaseUrl.contains("/step/oauth/login")) {
            val oauthProtocolHandler = OauthRedirectFactory.createBridge(
                providerType,
                "ns_hostprotocollib_protocol.WebkitProtocol.Callback",
                WeakReference(webView)
            )
            // The bridge may be null, yet the method still returns true, so a matching URL is
            // always treated as handled.
            oauthProtocolHandler?.handle(url)
            true
        } else {
            false
        }
    }

    override fun onSuspendChanged(suspended: Boolean) {}

    /**
     * Registering in init puts the handler in the web view's delegate list, so it gets
     * shouldHandleUrl calls as soon as it is built.
     */
    init {
        webView.addDelegate(this)
    }

    /**
     * Every field is nullable with a null default, so fields missing from the message body stay
     * null.
     */
    @DataModel
    data class Payload(
        var message: String? = null,
        var sourceOrigin: String? = null,
        var url: String? = null,
        var callback: String? = null,
        var type: Int? = null,
    )
}
