/*
 * Ignores the posted message text and only asks the shared login hook instance to show its login
 * overlay.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.MessageHandler
import app.launcher.LoginModuleHook

internal class NativeMessageHandler : MessageHandler {
    override fun postMessage(message: String) {
        val launcher = LoginModuleHook.getInstance()
        launcher.showLoginOverlay()
    }
}
