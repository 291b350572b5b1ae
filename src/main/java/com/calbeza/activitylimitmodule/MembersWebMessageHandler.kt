/*
 * Decodes each JSON message from the members page into MembersPayload and acts on its message
 * field. Empty strings, null results and unknown messages do nothing, and decode failures are only
 * logged. IFRAME_LOADED answers the page. IFRAME_COMPLETE and NAV_MEMBERS report the login state
 * to the view's delegate and close popups. NAV_BROWSER opens an external http or https link.
 */
package com.calbeza.activitylimitmodule

import android.content.Intent
import android.net.Uri
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.sportsbook.App
import logging.LogLevel

internal class MembersWebMessageHandler(
    private val membersRealityCheck: MembersRealityCheckView,
) : MessageHandler {


    override fun postMessage(message: String) {
        if (message.isEmpty()) return

        val payload = try {
            JsonUtil.fromString(message, MembersPayload::class.java)
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to decode MembersPayload",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: "")),
                stackTrace = e.stackTrace
            )
            return
        }
        ?: return


        when {
            payload.message == "IFRAME_LOADED" -> {
                // Posts IFRAME_HOSTED back into the page once the page reports that it has loaded.
                membersRealityCheck.webView.evaluateJavaScript("window.postMessage({ message: \"IFRAME_HOSTED\"})")
            }
            payload.message == "IFRAME_COMPLETE" -> {

                if (GlobalState.lazyHandlerTwo.isLoggedIn) {
                    val activityMap = ActivityLimitManager.getInstance().getVisibilityMap()
                    // The current tab's visibility entry is set to false only when the map holds
                    // more than one entry.
                    if (activityMap.size > 1) {
                        val tab = AppNavigationManager.instance.currentTab
                        activityMap[tab] = false
                    }
                    membersRealityCheck.membersRealityCheckDelegate?.onMembersSessionActive()

                    // Drops the first queued popup only while a MembersRealityCheckView is on top;
                    // the view itself is removed below in both login states.
                    if (PopupManager.hasPopups() && PopupManager.getTopPopup() is MembersRealityCheckView) {
                        PopupManager.removeFirstQueued()
                    }

                } else {
                    membersRealityCheck.membersRealityCheckDelegate?.onMembersSessionInactive()
                }
                PopupManager.removePopup(membersRealityCheck)
            }
            payload.message == "NAV_BROWSER" -> {

                val url: String = payload.url ?: ""
                val uri: Uri = Uri.parse(url) ?: return
                val scheme = uri.scheme?.lowercase()
                // A missing url becomes an empty string whose scheme is null, so it is rejected
                // here along with any scheme other than http or https.
                if (scheme != "http" && scheme != "https") {
                    GlobalState.logger.log("NAV_BROWSER in MembersRealityCheck received unsupported URL", LogLevel.ERROR)
                    return
                }
                val intent = Intent(Intent.ACTION_VIEW).apply { data = uri }

                // Started from the application context; when there is no context, nothing opens.
                App.appContext?.startActivity(intent)

            }
            payload.message == "NAV_MEMBERS" -> {
                if (GlobalState.lazyHandlerTwo.isLoggedIn) {
                    membersRealityCheck.membersRealityCheckDelegate?.onMembersSessionActive()
                } else {
                    membersRealityCheck.membersRealityCheckDelegate?.onMembersSessionInactive()
                }
                val currentTab = AppNavigationManager.instance.currentTab

                if (PopupManager.hasPopups() && PopupManager.getTopPopup() is MembersRealityCheckView) {
                    PopupManager.removeFirstQueued()
                }

                PopupManager.hideActivePopup(true)
                // The tab is marked visible before the hopper URL is checked, so an empty URL
                // still leaves the entry set to true.
                ActivityLimitManager.getInstance().getVisibilityMap()[currentTab] = true

                val hopperUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.HOPPER)
                if (hopperUrl.isEmpty()) {
                    GlobalState.logger.log("Hopper link in MembersRealityCheck failed to get URL", LogLevel.ERROR)
                    return
                }

                AppNavigationManager.navigateTo(hopperUrl)
            }
        }
    }
}
