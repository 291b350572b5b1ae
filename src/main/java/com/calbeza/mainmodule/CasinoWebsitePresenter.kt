/*
 * Connects a web page shown in a CasinoWebsiteView to native app features. postMessage decodes
 * each JSON string into a CasinoPayload and dispatches on its message field to handlers that open
 * the login overlay, lock or unlock reloading, launch games, open popups, navigate, or start and
 * cancel biometrics and passcode. Unrecognized messages are ignored. Replies reach the page
 * through evaluateJavaScript as window.postMessage calls that carry a JSON string. Because the
 * presenter registers with SessionManager on construction, login-type changes resend the
 * authentication availability without the page asking.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager
import demogame.DemoLauncher
import logging.LogLevel
import app.launcher.LoginModuleHook
import GalmeRio.RemoteConfigFetchContinuation

class CasinoWebsitePresenter constructor(
    val casinoWebsiteView: CasinoWebsiteView,
    val context: Context
) : MessageHandler, LoginStateListener {

    /**
     * Maps the name field of a modal-dismissed payload to a known modal by its string;
     * realityCheck is the only entry.
     */
    enum class ModalType(val modal: String) {
        realityCheck("RealityCheck")
    }

    init {
        // Registering here makes each presenter a SessionManager delegate from creation, which
        // onLoginTypeChanged relies on.
        SessionManager.instance.addDelegate(this)
    }

    override fun onDismiss() {

    }

    override fun onReset() {

    }

    /**
     * Passed as the popup callback in handleMembersNotifications; reloads the web view at whatever
     * URL it currently shows.
     */
    fun popupCallback() {
        casinoWebsiteView.webView.loadUrl(casinoWebsiteView.webView.url);
    }

    override fun onLoginTypeChanged(newLoginType: RemovalHandler) {
        postAuthenticationMethods()
    }

    override fun postMessage(message: String) {
        // Empty messages return before any decoding or logging.
        if (message.length <= 0) return

        // Decode the message
        val decodedResult = try {
            // A decode exception is logged and the message dropped, and a null result also returns
            // without dispatching.
            JsonUtil.fromString(message, CasinoPayload::class.java)
        } catch (e: Exception) {
            GlobalState.getLogger().log("Failed to decode GamingPayload", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
            return
        } ?: return

        // Route the message to the approriate handler
        when (decodedResult.message) {
            "Gaming_Login" -> handleLogin(decodedResult)
            "Gaming_ModalDismissed" -> handleModalDismissed(decodedResult)
            "Gaming_LockReload" -> casinoWebsiteView.reloadEnabled = false
            "Gaming_UnlockReload" -> casinoWebsiteView.reloadEnabled = true
            "Gaming_LaunchGame" -> handleLaunchGame(decodedResult)
            "NAV_MEMBERS_NOTIFICATIONS" -> handleMembersNotifications(decodedResult)
            "NAV" -> handleNavigation(decodedResult)
            "Gaming_SessionStateChanged" -> markReplayInProgress()
            "Gaming_AuthenticationMethods_Request" -> postAuthenticationMethods()
            "Enable_Biometrics" -> {
                SessionManager.instance.startFingerprint()
            }
            "Enable_PassCode" -> {
                SessionManager.instance.startPasscode()
            }
            "Disable_PassCode" -> {
                SessionManager.instance.cancelPasscode()
            }
            "Disable_Biometrics" -> {
                SessionManager.instance.cancelFingerprint()
            }

            "Gaming_Geolocation_Request" -> {
                handleGeolocationRequest()
            }

            else -> {}
        }
    }

    private fun markReplayInProgress() {
        // Sets the view's replayInProgress flag and marks the shared session state as changed.
        casinoWebsiteView.replayInProgress = true
        GlobalState.getLazyHandlerTwo().sessionState.setSessionChanged(true)
    }

    private fun handleGeolocationRequest() {
        // If the delegate already has an index, the page gets it at once as an Int status and the
        // method returns; otherwise a callback sends the status later. With a null delegate the
        // page gets no reply.
        casinoWebsiteView.delegate?.index?.let {
            val index = it.toInt()
            val script = "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: $index}), \"*\")"
            casinoWebsiteView.webView.evaluateJavaScript(script)
            return
        }
        casinoWebsiteView.delegate?.addCallback { status ->
            val script = "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: $status}), \"*\")"
            casinoWebsiteView.webView.evaluateJavaScript(script)
        }
    }

    /**
     * notificationSequence is the microsite id; without it no popup is made. The URL joins the
     * replaceInUrl result with the Members host path, that id and the platform id. The popup is
     * added only when a delegate exists.
     */
    private fun handleMembersNotifications(decodedResult: CasinoPayload) {
        // Get the website id
        val websiteId = decodedResult.notificationSequence ?: return

        // Construct the url
        val url = RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false) +
                "/Members/Services/Host/?Microsite=$websiteId&prdid=1&platformid=${GlobalState.getLazyHandlerTwo().getPlatformId()}"

        // Create the popup
        casinoWebsiteView.delegate?.let {
            val popup = it.createPopup(url, ::popupCallback)
            PopupManager.addPopup(popup)
        }
    }

    private fun handleModalDismissed(decodedResult: CasinoPayload) {
        // Names that match no ModalType, including a null name, give null, and nothing is hidden.
        val modalType = ModalType.values().firstOrNull { it.modal == decodedResult.name }
        when (modalType) {
            ModalType.realityCheck -> ActivityLimitManager.getInstance().hideRealityCheck()
            else -> {}
        }
    }

    /**
     * returnUrl and url are handled independently, so one payload can reload the web view and also
     * navigate the app.
     */
    private fun handleNavigation(decodedResult: CasinoPayload) {
        decodedResult.returnUrl?.let {
            casinoWebsiteView.webView.loadUrl(it)
        }

        decodedResult.url?.let {
            var finalUrl = it
            // Substitution runs only when the exact "platform={GamingEmbeddedSportsPlatformID}"
            // text is present; e.g. "...?platform={GamingEmbeddedSportsPlatformID}" with platform
            // id "5" becomes "...?platform=5".
            if (it.contains("platform={GamingEmbeddedSportsPlatformID}")) {
                val platformId = GlobalState.getLazyHandlerTwo().getPlatformId()
                finalUrl = it.replace("{GamingEmbeddedSportsPlatformID}", platformId)
            }
            AppNavigationManager.navigateTo(finalUrl)
        }
    }

    private fun handleLaunchGame(decodedResult: CasinoPayload) {
        decodedResult.url?.let {
            casinoWebsiteView.delegate?.openUrl(it)
        }
    }

    private fun handleLogin(decodedResult: CasinoPayload) {
        // A missing show_demo becomes false, so the demo flag is reset rather than left at its
        // previous value.
        val showDemo = decodedResult.show_demo  ?: false
        DemoLauncher.demoEnabled = showDemo
        LoginModuleHook.getInstance().showLoginOverlay()
    }

    /**
     * Both values are interpolated inside quotes, so the page receives them as JSON strings
     * whatever their type.
     */
    private fun postAuthenticationMethods() {
        val sessionManager = SessionManager.instance
        val availability = sessionManager.getAuthAvailability(context)

        val biometricsState = availability.biometrics
        val passcode = availability.passcode

        casinoWebsiteView.webView.evaluateJavaScript(
            "window.postMessage(JSON.stringify({ message: \"Sports_AuthenticationMethods_Response\", biometrics: \"$biometricsState\", passcode: \"$passcode\" }), \"*\")")
    }
}
