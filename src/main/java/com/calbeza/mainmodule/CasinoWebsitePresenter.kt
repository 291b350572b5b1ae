package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.LoginType
import com.calbeza.loginmodule.SessionManager
import app.dispatch.LoginView
import logging.LogLevel
import app.launcher.LoginModuleHook
import GalmeRio.RemoteConfigFetchContinuation

class CasinoWebsitePresenter constructor(
    val casinoWebsiteView: CasinoWebsiteView,
    val context: Context
) : MessageHandler, LoginStateListener {

    enum class ModalType(val modal: String) {
        realityCheck("RealityCheck")
    }

    init {
        SessionManager.getInstance().addListener(this)
    }

    override fun onDismiss() {

    }

    override fun onReset() {

    }

    fun popupCallback() {
        casinoWebsiteView.webView.loadPage(casinoWebsiteView.webView.getUrl());
    }

    override fun onLoginTypeChanged(newLoginType: LoginType) {
        postAuthenticationMethods()
    }

    override fun postMessage(message: String) {
        if (message.length <= 0) return

        // Decode the message
        val decodedResult = try {
            JsonUtil.fromString(message, CasinoPayload::class.java)
        } catch (e: Exception) {
            GlobalState.getLogger().log("Failed to decode GamingPayload", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
            return
        } ?: return

        // Route the message to the approriate handler
        when (decodedResult.message) {
            "Gaming_Login" -> handleLogin(decodedResult)
            "Gaming_ModalDismissed" -> handleModalDismissed(decodedResult)
            "Gaming_LockReload" -> casinoWebsiteView.setReloadEnabled(false)
            "Gaming_UnlockReload" -> casinoWebsiteView.setReloadEnabled(true)
            "Gaming_LaunchGame" -> handleLaunchGame(decodedResult)
            "NAV_MEMBERS_NOTIFICATIONS" -> handleMembersNotifications(decodedResult)
            "NAV" -> handleNavigation(decodedResult)
            "Gaming_SessionStateChanged" -> markReplayInProgress()
            "Gaming_AuthenticationMethods_Request" -> postAuthenticationMethods()
            "Enable_Biometrics" -> {
                SessionManager.getInstance().enableBiometrics()
            }
            "Enable_PassCode" -> {
                SessionManager.getInstance().enablePasscode()
            }
            "Disable_PassCode" -> {
                SessionManager.getInstance().disablePasscode()
            }
            "Disable_Biometrics" -> {
                SessionManager.getInstance().disableBiometrics()
            }

            "Gaming_Geolocation_Request" -> {
                handleGeolocationRequest()
            }

            else -> {}
        }
    }

    private fun markReplayInProgress() {
        casinoWebsiteView.isReplayInProgress = true
        GlobalState.getLazyHandlerTwo().getSessionState().setReplayInProgress(true)
    }

    private fun handleGeolocationRequest() {
        casinoWebsiteView.delegate?.getIndex()?.let {
            val index = it.toInt()
            val script = "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: $index}), \"*\")"
            casinoWebsiteView.webView.runScript(script)
            return
        }
        casinoWebsiteView.delegate?.addCallback { status ->
            val script = "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: $status}), \"*\")"
            casinoWebsiteView.webView.runScript(script)
        }
    }

    private fun handleMembersNotifications(decodedResult: CasinoPayload) {
        // Get the website id
        val websiteId = decodedResult.notificationSequence ?: return

        // Construct the url
        val url = RemoteConfigFetchContinuation.buildHostUrl(GlobalState, "www", "members", false) +
                "/Members/Services/Host/?Microsite=$websiteId&prdid=1&platformid=${GlobalState.getLazyHandlerTwo().getPlatformId()}"

        // Create the popup
        casinoWebsiteView.delegate?.let {
            val popup = it.createPopup(url, ::popupCallback)
            PopupManager.actions.show(popup)
        }
    }

    private fun handleModalDismissed(decodedResult: CasinoPayload) {
        val modalType = ModalType.values().firstOrNull { it.modal == decodedResult.name }
        when (modalType) {
            ModalType.realityCheck -> ActivityLimitManager.getInstance().hideRealityCheck()
            else -> {}
        }
    }

    private fun handleNavigation(decodedResult: CasinoPayload) {
        decodedResult.returnUrl?.let {
            casinoWebsiteView.webView.loadPage(it)
        }

        decodedResult.url?.let {
            var finalUrl = it
            if (it.contains("platform={GamingEmbeddedSportsPlatformID}")) {
                val platformId = GlobalState.getLazyHandlerTwo().getPlatformId()
                finalUrl = it.replace("{GamingEmbeddedSportsPlatformID}", platformId)
            }
            AppNavigationManager.navigate(finalUrl)
        }
    }

    private fun handleLaunchGame(decodedResult: CasinoPayload) {
        decodedResult.url?.let {
            casinoWebsiteView.delegate?.openUrl(it)
        }
    }

    private fun handleLogin(decodedResult: CasinoPayload) {
        val showDemo = decodedResult.show_demo  ?: false
        LoginView.setDemoEnabled(showDemo)
        LoginModuleHook.getInstance().showLoginOverlay()
    }

    private fun postAuthenticationMethods() {
        val sessionManager = SessionManager.getInstance()
        val availability = sessionManager.getAuthenticationMethods(context)

        val biometricsState = availability.getBiometricsState()
        val passcode = availability.getPasscodeState()

        casinoWebsiteView.webView.runScript(
            "window.postMessage(JSON.stringify({ message: \"Sports_AuthenticationMethods_Response\", biometrics: \"$biometricsState\", passcode: \"$passcode\" }), \"*\")")
    }
}
