/*
 * Opens the authorisation url in an external activity through a new-task ACTION_VIEW intent. It
 * never sets the waiting state or schedules the inherited timeout, so the inherited onNewIntent
 * accepts the callback deep link whenever it arrives. If no activity can handle the url, the
 * webview callback gets NAV_OAUTH_COMPLETE with an unknown_scheme error.
 */
package com.calbeza.loginlib.oauth

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.MainActivity
import java.lang.ref.WeakReference
import oauthconfig.ProviderConfigPair

/**
 * Opens the external authorisation url outside the app without waiting for a timeout.
 */
class ExternalAuthRedirect(
    callback: ProviderConfigPair,
    url: Uri,
    javascriptCallback: String,
    webView: WeakReference<BridgedWebView>
) : OauthRedirectHandler(callback, url, javascriptCallback, webView) {

    override fun launch() {
        MainActivity.addIntentListener(this)
        val intent = Intent(Intent.ACTION_VIEW, url)
        try {
            // With no current activity, nothing is launched and no error is relayed.
            App.currentActivity?.let { activity ->
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            webView.get()?.evaluateJavaScript(
"$javascriptCallback({\"message\": \"NAV_OAUTH_COMPLETE\", \"error\": \"unknown_scheme\", \"errorDescription\": \"${e.message}\" })")
        }
    }
}
