/*
 * Receives JSON messages from a web page, decodes them into WebViewMembersPayload and sends each
 * one, by its message name, to the wrapped OpenAccountWebView or to app navigation. Messages are
 * dropped when the view is null, when the message is empty or when the JSON can't be decoded; only
 * decode failures are logged. Unknown names do nothing.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import logfields.LogFieldFactory
import logging.LogLevel

class OpenAccountWebBridge(
    private val fieldWebview: OpenAccountWebView?
) : MessageHandler {

    override fun postMessage(message: String) {
        val view = fieldWebview ?: return
        if (message.isEmpty()) return

        val event = try {
            JsonUtil.fromString(message, WebViewMembersPayload::class.java)
        } catch (e: Exception) {
            GlobalState.AppLogger.getLogger().log(
                "Failed to decode WebViewMembersPayload",
                LogLevel.ERROR,
                LogFieldFactory.of("Error", e.message ?: "")
            )
            null
        } ?: return

        when (event.message) {
            "MEMBERS_OPEN_ACOUNT_GET_DATA" -> {
                view.sendMembersData(event.callback ?: "", event.fieldIds ?: "")
            }
            "MEMBERS_OPEN_ACOUNT_COMPLETE" -> {
                // When the payload has no nativeRouteId, the route "95" is used.
                val nativeRoute = event.nativeRouteId ?: "95"
                view.handleWebJoinResult(nativeRoute, event.sessionId)
            }
            "MEMBERS_OPEN_ACOUNT_NEXT_SCREEN" -> {
                view.submitForm?.invoke()
            }
            "MEMBERS_OPEN_ACOUNT_EXIT" -> {
                view.dismissForm()
            }
            "AF_EVENT" -> {
                // customUserId is stored only if it parses as an integer, and it is stored in
                // normalized form, e.g. "007" becomes "7".
                val id = event.data?.values?.customUserId?.toIntOrNull()
                if (id != null) OpenAccountView2.instance?.customerId = id.toString()
            }
            "NAV_3RDPARTY" -> {
                AppNavigationManager.navigateTo(event.url ?: "")
            }
        }
    }
}
