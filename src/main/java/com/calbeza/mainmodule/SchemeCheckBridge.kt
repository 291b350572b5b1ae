/*
 * Checks each name in a JSON request from the web view against the package manager, then sends a
 * JSON map of name to installed flag to the request's callback function.
 */
package com.calbeza.mainmodule

import android.content.pm.PackageManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil

class SchemeCheckBridge(private val webView: BridgedWebView) : MessageHandler {

    override fun postMessage(message: String) {
        val payload = JsonUtil.fromString(message, SiteSearchGamingHandlerPayload::class.java)

        // Reports back, per scheme, whether a package of that name is installed
        val results = mutableMapOf<String, Boolean>()
        payload.schemes.forEach { scheme ->
            val packageManager = webView.context.packageManager
            results[scheme] = isPackageInstalled(scheme, packageManager)
        }
        val jsonResults = JsonUtil.toJson(results)
        // The JSON string is placed inside single quotes, so a callback cb with results {"a":true}
        // runs cb('{"a":true}').
        webView.evaluateJavaScript("${payload.callback}('${jsonResults}')")
    }

    private fun isPackageInstalled(packageName: String, packageManager: android.content.pm.PackageManager): Boolean {
        return try {
            // Flags 0 asks for no extra info; only whether the lookup throws matters.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: android.content.pm.PackageManager.NameNotFoundException) {
            false
        }
    }
}
