package com.calbeza.cardstack

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import logfields.LogFieldFactory
import logging.LogLevel
import java.net.MalformedURLException

class ExternalUrlLauncher(private val urlContains: String, private val webviewReturn: String?) {

    /**
     * Opens the url in an external app when it contains [urlContains] and returns true,
     * otherwise returns false.
     *
     * If a [webviewReturn] url is set, the app navigates to it after launching the external app.
     */
    fun openExternalUrl(context: Context, url: String): Boolean {
        // Plain substring match, so the text may appear anywhere in the url.
        if (url.contains(urlContains)) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(url)
                context.startActivity(browserIntent)
                // Navigation happens only after startActivity returned, and only for a non-blank
                // return url.
                if(!webviewReturn.isNullOrBlank()) {
                    AppNavigationManager.navigateTo(webviewReturn)
                }
                return true
            } catch (e: MalformedURLException) {
                GlobalState.logger.log("Unable to launch external URL from the app",
                    LogLevel.ERROR,
                    LogFieldFactory
                        .of("Url", url))
                return false
            } catch (e: ActivityNotFoundException) {
                GlobalState.logger.log("Unable to launch external URL from the app",
                    LogLevel.ERROR,
                    LogFieldFactory
                        .of("Url", url))
                return false
            }
        } else {
            return false
        }
    }
}
