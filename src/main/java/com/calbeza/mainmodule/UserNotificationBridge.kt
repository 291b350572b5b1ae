/*
 * Receives string messages from a web popup, decodes each into a UserNotificationsMembersPayload
 * and branches on its message field. Completion messages change login state and either reload or
 * close the popup; navigation messages route to NavigationManager, a new config domain or an
 * external browser intent. closePopup removes the popup through PopupManager and then runs
 * delegate. Messages the when does not name go to a lazily created OAuth members handler bound to
 * the same webview.
 */
package com.calbeza.mainmodule

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager as NavigationManager
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.ActionEvents as DiagnosticLog
import com.calbeza.gen6.util.JsonUtil as JsonDecoder
import com.calbeza.gen6.util.ShareType as LogCategory
import com.calbeza.loginlib.oauth.messagehandler.OAuthMembersMessageHandler
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.sportsbook.App
import java.net.MalformedURLException
import java.net.URL
import logging.LogLevel

internal class UserNotificationBridge(
    private val userNotificationPopup: MembersWebPopup,
    private val delegate: ActionCallback?
) : MessageHandler {

    /**
     * Created only when a message reaches the else branch, bound to the popup's webview.
     */
    private val messageHandler by lazy {
        OAuthMembersMessageHandler(userNotificationPopup.webview)
    }

    private fun logDecodedResult(decodedResult: UserNotificationsMembersPayload) {
        // Logs a JSON-shaped string combining payload fields, user details from GlobalState and
        // the popup URL.
        DiagnosticLog.log(
            LogCategory.UserNotificationPopup,
            """{"${LogCategory.LogNotificationResult.code}": "DecodedResultMessage: ${decodedResult.message}, Username: ${GlobalState.user.username}, CountryID: ${GlobalState.user.countryId}, MembersNotificationRequired: ${decodedResult.membersNotificationRequired}, DecodedResultURL: ${decodedResult.url}, LoginStateChanged: ${decodedResult.loginStateChanged}, Popup URL: ${userNotificationPopup.url}, SessionTerminated: ${decodedResult.sessionTerminated}"}"""
        )
    }

    private fun closePopup() {
        with(PopupManager) {
            removePopup(userNotificationPopup)
        }

        // Runs only after the popup is removed; a null delegate means removal alone.
        delegate?.run()
    }

    override fun postMessage(message: String) {
        // Empty messages are dropped before any decoding.
        if (message.isEmpty()) return

        // A decode failure is logged with the exception message, or an empty string, and the
        // message is dropped; a null result is dropped without logging.
        val decodedResult = try {
            JsonDecoder.fromString(message, UserNotificationsMembersPayload::class.java)
        } catch (e: Exception) {
            GlobalState.logger.log("Failed to decode MembersPayload", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
            return
        } ?: return

        when (decodedResult.message) {
            "STEPUP_COMPLETE" -> userNotificationPopup.popupAcceptedCallback.invoke()
            "IFRAME_COMPLETE" -> {
                logDecodedResult(decodedResult)

                // Either flag set to "1" flips the stored login state rather than setting a fixed
                // value.
                if ((decodedResult.loginStateChanged == "1") || (decodedResult.sessionTerminated == "1")) {
                    with(GlobalState.user) {
                        setLoggedIn(!loggedIn)
                    }

                    // Example: loginStateChanged "1" with membersNotificationRequired "1" keeps
                    // the popup and reloads it; with "0" the popup closes.
                    if (decodedResult.membersNotificationRequired == "1") {
                        userNotificationPopup.webview.reload()
                    } else {
                        closePopup()
                    }
                } else {
                    closePopup()
                }

                if (userNotificationPopup.popupAcceptedCallback != {}) {
                    userNotificationPopup.popupAcceptedCallback.invoke()
                }

                // Cleared on every IFRAME_COMPLETE, whichever branch above ran.
                GlobalState.user.notifications = false
            }

            "IFRAME_LOADED" -> {
                // Replies into the webview with an IFRAME_HOSTED message once the frame reports it
                // has loaded.
                userNotificationPopup.webview.evaluateJavaScript(
                    "window.postMessage({ message: \"IFRAME_HOSTED\"})"
                )

                logDecodedResult(decodedResult)
            }

            "NAV_3RDPARTY" -> {
                // A "card|" url closes the popup and keeps the text after the first bar, so
                // "card|abc|x" navigates to "abc"; other urls leave the popup open.
                val url = if (decodedResult.url?.startsWith("card|") == true) {
                    closePopup()
                    decodedResult.url?.split("|")?.get(1) ?: ""
                } else decodedResult.url ?: ""

                // The error is logged, then every "ebw|" occurrence is removed, so "ebw|x"
                // navigates to "x".
                if (url.startsWith("ebw|")) {
                    GlobalState.logger.log(
                        "The url is an external link instead of being an internal link",
                        LogLevel.ERROR,
                        mapOf("Url" to url)
                    )

                    url.replace("ebw|", "").apply {
                        NavigationManager.navigateTo(this)
                    }
                } else NavigationManager.navigateTo(url)

                // Runs after either navigation path, including when the popup was left open.
                PopupManager.refreshPopups()
            }

            "NAV_MEMBERS" -> {
                closePopup()

                // An empty link is logged and ends postMessage early; the popup is already closed.
                CardConfigLoader.getInstance().getUrlById(WebLinkId.HOPPER).ifEmpty {
                    GlobalState.logger.log(
                        "Hopper link in UserNotificationPopup failed to get URL",
                        LogLevel.ERROR
                    )

                    return
                }.also {
                    NavigationManager.navigateTo(it)
                }
            }

            "NAV_DOMAIN" -> {
                closePopup()

                try {
                    with(GlobalState) {
                        // sportsConfig reloads only after the new domain parses; a null or
                        // malformed url lands in the catch below.
                        config.domain = URL(decodedResult.url)
                        sportsConfig.reload()
                    }
                } catch (e: MalformedURLException) {
                    decodedResult.url?.let {
                        GlobalState.logger.log(
                            "unable to get url from NAV_DOMAIN usernotification popup",
                            LogLevel.ERROR,
                            mapOf("Error" to it)
                        )
                    }
                        ?: GlobalState.logger.log(
                            "unable to get url from NAV_DOMAIN usernotification popup, decodedResult.url is null",
                            LogLevel.ERROR
                        )
                }
            }

            "NAV_BROWSER" -> {
                // A missing url is parsed as an empty string; with no current activity nothing
                // opens and nothing is logged.
                Uri.parse(decodedResult.url ?: "")
                    ?.run {
                        Intent(Intent.ACTION_VIEW)
                            .apply { data = this@run }
                            .run {
                                try {
                                    App.currentActivity?.startActivity(this)
                                } catch (e: ActivityNotFoundException) {
                                    GlobalState.logger.log("Unable to open url", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
                                }
                            }
                    }
            }

            // Messages not handled above are passed on to the OAuth members handler.
            else -> if (messageHandler.isSupportedMessage(decodedResult.message)) {
                // Unsupported messages are ignored; supported ones get the extracted fields plus
                // the raw message string.
                messageHandler.handleMessage(
                    OAuthMembersMessageHandler.Payload(
                        message = decodedResult.message,
                        sourceOrigin = decodedResult.sourceOrigin,
                        url = decodedResult.url,
                        callback = decodedResult.callback,
                        type = decodedResult.type
                    ),
                    message
                )
            }
        }
    }
}
