package lockstate

import android.app.KeyguardManager
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.App
import logging.LogLevel

/**
 * Checks the device's lock state when the main module starts its services: whether a secure lock
 * screen (PIN, pattern or password) is set. The result is logged.
 */
object LockStateCheckerService {
    fun check() {
        val context = App.appContext ?: return
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return
        GlobalState.logger.log("Device lock state", LogLevel.INFO, mapOf("Secure" to keyguardManager.isDeviceSecure.toString()))
    }
}
