/*
 * Runs biometric login and the set-up that enables it. The first instance built with biometrics
 * enabled and nobody logged in starts a biometric login through onError. That login passes the
 * stored pin to loginAPI.verifyPasscode. When a user is already logged in, onBack may show an
 * enable prompt instead, and its answers come back through onSetupRequested or onAttemptFailed.
 * Set-up runs through PinSetupRequester in beginSetup and ends in onSuccess or onFailure, each of
 * which shows a result dialog and drops the held dialogs. The failed-attempt count lives in a
 * LoginPreferences object cached in UserPreferences.additionalPrefs, and inProgress keeps onShown
 * and onComplete from overlapping.
 */
package com.calbeza.loginmodule

import com.calbeza.appsflyermodule.AppsFlyerEventType
import com.calbeza.appsflyermodule.AppsFlyerTracker
import com.calbeza.biometricloginmodule.biometrics.BiometricLogin
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import logfields.LogFieldFactory
import logging.LogLevel
import app.member.LoginCallback
import app.member.LoginController
import app.member.MembersResponse

class BiometricLoginManager constructor(val loginAPI: LoginController) : SetupViewListener, LoginCallback, BiometricCallback, BiometricLoginListener {

    /**
     * Set when onBack shows the enable prompt, and reused by onSuccess or onFailure. It is set
     * back to null after a failed attempt or after a result dialog.
     */
    private var biometricLoginDialogs: BiometricDialogs? = null
    // Null until a set-up attempt fails: a login's user name can still be "" here (its auth methods answered first)
    private var lastUsername: String? = null

    /**
     * Built on the first beginSetup call, and that same requester is reused by later set-ups of
     * this manager.
     */
    private val pinSetupRequester by lazy { PinSetupRequester() }

    init {
        // Only the first instance starts the biometric login on its own
        val firstInstance = isFirstInstance
        // The flag lives in the companion, so it is shared by every instance; once cleared, later
        // constructions never auto-start a login.
        if (firstInstance) {
            isFirstInstance = false
        }
        // A logged-in user gets onBack, which may offer set-up; a logged-out user with biometrics
        // enabled gets a login attempt.
        if (SessionManager.instance.isBiometricsEnabled && firstInstance && !GlobalState.lazyHandlerTwo.isLoggedIn)
            onError(LoginMode.DEFAULT)
        else if (GlobalState.lazyHandlerTwo.isLoggedIn)
            onBack()
    }

    companion object {
        var isFirstInstance = true
        private const val AUTH_NOT_ALLOWED_STATUS = "0"
    }

    /**
     * Set by onShown and onComplete. onShown clears it in the revert callback, or at once when
     * biometrics are off; in this class only onSuccess and onFailure clear it after onComplete.
     */
    private var inProgress = false

    override fun onBack() {
        // The prompt is reached only when every earlier branch is false: touch available, no
        // auth-token login, and no failed set-up recorded for this username.
        if (!SessionManager.instance.hasTouch) {
            // Biometrics are not available
        }
        else if (SessionManager.instance.isLoggedInWithAuth()) {
            // Already logged in with the auth token
        }
        else if (lastUsername == GlobalState.lazyHandlerTwo.getUsername()) {
            // A setup attempt already failed for this username
        }
        else if (GlobalState.lazyHandlerTwo.isLoggedIn) {
            val loginPrefs = loadLoginPreferences()
            // Counts 0, 1 and 2 still show the prompt; a count of 3, after three failed attempts,
            // returns without one.
            if (loginPrefs.pinAttempts > 2) {
                return
            }

            val cxt = App.appContext
            if (cxt == null) {
                GlobalState.logger.log("app context not available for biometric setup login", LogLevel.ERROR)
                return
            }

            biometricLoginDialogs = BiometricDialogs(cxt).apply {
                showEnablePrompt(this@BiometricLoginManager)
            }
        }
    }

    override fun onShown() {
        if (inProgress) return

        inProgress = true

        // Revert the auth token while biometrics are enabled
        if (SessionManager.instance.isBiometricsEnabled) {
            // inProgress stays true until the revert reports back, so a second onShown in the
            // meantime returns at the guard.
            SessionManager.instance.revertAuthToken(LoginManager.RevertAuthTokenCallback { inProgress = false })
        } else {
            inProgress = false
        }

        GlobalState.logger.log("Biometric login disabled", LogLevel.INFO)
    }

    override fun close() {
    }

    override fun onAttemptFailed() {
        // Count the failed attempt and remember the user it failed for
        val loginPrefs = loadLoginPreferences()
        loginPrefs.pinAttempts = loginPrefs.pinAttempts + 1
        // Because onBack compares this value with the current username, the prompt is not offered
        // again to the same user.
        lastUsername = GlobalState.lazyHandlerTwo.getUsername()
        biometricLoginDialogs = null
    }

    override fun onSetupRequested() {
        // Clear biometric attempts and start the setup
        val loginPrefs = loadLoginPreferences()
        loginPrefs.pinAttempts = 0
        beginSetup()
    }

    override fun onComplete() {
        // The guard keeps a second call from starting another set-up before onSuccess or onFailure
        // clears the flag.
        if (inProgress) return
            inProgress = true

        GlobalState.logger.log("Biometric login toggled enabled", LogLevel.INFO)

        resetPinAttempts()

        if (SessionManager.instance.isLoggedInWithAuth()) {
            // If the auth token is available revert it first and start the setup once that completes
            SessionManager.instance.revertAuthTokenRequest(LoginManager.RevertAuthTokenCallback { beginSetup() })
        }
        else {
            // If the auth token is not available start the biometrics setup
            beginSetup()
        }
    }

    override fun onError(type: LoginMode) {
        // The callback checks result.result against true and false; any other value falls through
        // and does nothing.
        BiometricLogin.instance.login(BiometricLogin.BiometricLoginCallback { result ->
            if (result.result == true) {
                loginAPI.verifyPasscode(result.pin)
                // The controller holds this manager only through a WeakReference, so it does not
                // keep the manager alive.
                loginAPI.delegate = (WeakReference(this@BiometricLoginManager))

                GlobalState.logger.log("Biometric login pin found", LogLevel.INFO)
            } else if (result.result == false) {
                // Only error code 4 reverts the auth token and logs a cancel; other error codes
                // are ignored here.
                if (result.errorCode == 4) {
                    SessionManager.instance.revertAuthTokenIfNeeded()

                    GlobalState.logger.log("Biometric login cancelled", LogLevel.INFO, LogFieldFactory.create("Error code", result.errorCode.toString()))
                }
            }
        })

        GlobalState.logger.log("Biometric login started", LogLevel.INFO)

        // Login is marked in progress right after the request is started, before its callback has
        // run.
        SessionManager.instance.setLoginInProgress(true)
    }

    override fun onDismiss() {
        showFailureDialogWithAuthToken()
    }

    override fun onDataReceived(result: ByteArray) {
        SessionManager.instance.reset()

        AppsFlyerTracker.logEvent(AppsFlyerEventType.LoginEventType)
    }

    override fun onSuccess() {
        // Clear biometric attempts
        resetPinAttempts()

        inProgress = false

        // The dialogs can be null here, for example after onAttemptFailed or when onComplete
        // started set-up without a prompt. In that case a fresh instance is built from the app
        // context.
        if (biometricLoginDialogs == null) {
            App.appContext?.let { cxt ->
                biometricLoginDialogs = BiometricDialogs(cxt)
            } ?: GlobalState.logger.log("app context not available for biometric setup login", LogLevel.ERROR)
        }

        biometricLoginDialogs?.showBiometricEnabled()
        // Cleared so the next flow builds its own dialogs instead of reusing these.
        biometricLoginDialogs = null

        GlobalState.logger.log("Biometric login activated", LogLevel.INFO)
    }

    override fun onFailure() {
        inProgress = false

        if (biometricLoginDialogs == null) {
            App.appContext?.let { cxt ->
                biometricLoginDialogs = BiometricDialogs(cxt)
            } ?: GlobalState.logger.log("app context not available for biometric setup login", LogLevel.ERROR)
        }

        biometricLoginDialogs?.showLoginUnsuccessful()

        biometricLoginDialogs = null

        GlobalState.logger.log(
            "Biometric login setup failed",
            LogLevel.ERROR
        )
    }

    override fun onResult(result: MembersResponse) {
        result.authenticationStatus?.let { status ->
            if (status.equals(AuthenticationStatus.STATUS_NOT_AUTHENTICATED.value)) {
                // authNotAllowed is true only when the NOT_AUTHENTICATED value is itself "0";
                // otherwise the failure popup shows with the flag false.
                val authNotAllowed = status.equals(AUTH_NOT_ALLOWED_STATUS)
                showFailureDialogWithAuthToken(authNotAllowed)
            }
        }
    }

    override fun onResponse(response: MembersResponse?) {
        showFailureDialogWithAuthToken()
    }

    private fun showFailureDialogWithAuthToken(authNotAllowed: Boolean = false) {
        // Login state is reset before the popup is queued, even when no context is available and
        // no popup is shown.
        SessionManager.instance.resetLoginState(false)

        App.appContext?.let { cxt ->
            val biometricFailedView = BiometricFailedView(cxt).apply {
                this.authNotAllowed = authNotAllowed
            }

            PopupManager.addPopup(biometricFailedView)
        } ?: GlobalState.logger.log("app context not available for biometric login failed", LogLevel.ERROR)
    }

    private fun getLazyHelper(): PinSetupRequester {
        return pinSetupRequester
    }

    private fun beginSetup() {
        // The callback is set before the request, so a result reported during
        // requestBiometricSetup still reaches this manager.
        getLazyHelper().callback = WeakReference(this)
        getLazyHelper().requestBiometricSetup()

        GlobalState.logger.log(
            "Biometric login setup started",
            LogLevel.INFO
        )
    }

    fun resetPinAttempts() {
        loadLoginPreferences().pinAttempts = 0
    }

    // Cached preferences first, then the stored JSON, else a fresh instance
    private fun loadLoginPreferences(): LoginPreferences {
        // When the class has no simple name, a fresh instance is returned and nothing is cached,
        // so attempt counts are not kept between calls.
        val key = LoginPreferences::class.simpleName
            ?: return LoginPreferences::class.constructors.first().call()
        val cached = UserPreferences.additionalPrefs[key]
        if (cached != null) {
            return cached as LoginPreferences
        }
        val json = UserPreferences.userPreferences?.getString(key, null)
        val preferences = if (json != null) {
            try {
                // A stored JSON string that fails to parse falls back to a fresh instance instead
                // of throwing.
                JsonUtil.fromStringWithType<LoginPreferences>(json, object : TypeToken<LoginPreferences>() {}.type)
            } catch (e: Exception) {
                LoginPreferences::class.constructors.first().call()
            }
        } else {
            LoginPreferences::class.constructors.first().call()
        }
        // Caching means every later call returns this same object, so a pinAttempts change made by
        // one method is seen by all the others.
        UserPreferences.additionalPrefs[key] = preferences
        return preferences
    }

fun stopScan() {
   // Stops the shared BiometricLogin instance.
   BiometricLogin.instance.stop()
}

}
