package com.calbeza.loginlib.oauth

import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import logging.LogLevel
import org.json.JSONObject
import java.lang.ref.WeakReference
import oauthconfig.ProviderConfigPair

/**
 * Relays the whole Trustly callback url to the webview.
 */
class TrustlyOauthRedirect(
    callback: ProviderConfigPair,
    url: Uri,
    javascriptCallback: String,
    webView: WeakReference<BridgedWebView>
) : OauthRedirectHandler(callback, url, javascriptCallback, webView) {

    /**
     * Relays a javascript message to the javascript callback in the webview
     */
    override fun relayRedirect(dataString: String) {
        (webView.get())?.evaluateJavaScript("$javascriptCallback({\"message\": \"NAV_OAUTH_COMPLETE\", \"url\": ${JSONObject.quote(dataString)}})")
            ?: GlobalState.logger.log(
"No webview present to relay NAV_OAUTH_COMPLETE message", LogLevel.ERROR)
    }
}
