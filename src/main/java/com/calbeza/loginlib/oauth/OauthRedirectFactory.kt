package com.calbeza.loginlib.oauth

import oauthbridge.ProtocolCallback
import oauthbridge.ProtocolCallbackHandler
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import java.lang.ref.WeakReference
import oauthconfig.ExternalAuthConfigPair
import oauthconfig.ProviderConfigPair
import oauthconfig.StandardConfigPair
import oauthconfig.TrustlyConfigPair

object OauthRedirectFactory {

    /**
     * Trustly and external auth have their own config; MITID and STANDARD both get
     * StandardConfigPair.
     */
    fun createCallback(type: OauthType): ProviderConfigPair {
        return when (type) {
            OauthType.TRUSTLY -> TrustlyConfigPair(GlobalState.getBaseUrl())
            OauthType.EXTERNAL_AUTH -> ExternalAuthConfigPair(GlobalState.getBaseUrl())
            else -> StandardConfigPair(GlobalState.getBaseUrl())
        }
    }

    /**
     * Only Trustly needs a protocol callback bridge.
     */
    fun createBridge(type: OauthType, javascriptCallback: String, webView: WeakReference<BridgedWebView>): ProtocolCallback? {
        // Every other type gets null, so callers must cope with having no bridge.
        return when (type) {
            OauthType.TRUSTLY -> ProtocolCallbackHandler(javascriptCallback, webView)
            else -> null
        }
    }

    /**
     * @param type oauth, e.g. mitid
     * @param url the oauth url to call
     * @param javascriptCallback the name of the javascript callback function for relaying the return message
     * @param webView the webview that can be messaged back, held by a weak reference
     */
    fun createHandler(
        type: OauthType,
        url: Uri,
        javascriptCallback: String,
        webView: BridgedWebView
    ): OauthRedirectHandler {
        // The config is picked from the same type as the handler below, so the two always match.
        val providerPair = createCallback(type)
        // MITID and STANDARD fall through to the base handler, which opens a custom tab and
        // applies the timeout.
        return when(type) {
            OauthType.TRUSTLY -> TrustlyOauthRedirect(providerPair, url, javascriptCallback, WeakReference(webView))
            OauthType.EXTERNAL_AUTH -> ExternalAuthRedirect(providerPair, url, javascriptCallback, WeakReference(webView))
            else -> OauthRedirectHandler(providerPair, url, javascriptCallback, WeakReference(webView))
        }
    }
}
