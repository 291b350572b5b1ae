package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager

/**
 * ns_webconsolelib_app.renderMembersNotification: the page asks for the user's members
 * notifications, which open in a MembersWebPopup over the screen.
 */
internal class PopupMessageHandler(private val webView: BridgedWebView) : MessageHandler {
    override fun postMessage(message: String) {
        PopupManager.addPopup(MembersWebPopup(webView.context))
    }
}
