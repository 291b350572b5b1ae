package com.calbeza.biometricloginmodule.biometrics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.calbeza.biometricloginmodule.biometrics.utils.PinGeneratorUtil
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.gen6.util.TranslationObserver
import com.calbeza.gen6.util.UserEvent
import com.calbeza.loginmodule.BiometricLoginResponse
import com.calbeza.loginmodule.BiometricSetupResponse
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.R
import logging.LogLevel
import java.util.concurrent.Executor

/**
 * The constructor is private, so the companion's instance is the only one and every caller shares
 * one loginInProgress flag.
 */
class BiometricLogin private constructor() {

    /**
     * Set when login starts a prompt. The error and success callbacks clear it, and so does login
     * when no prompt can be created.
     */
    private var loginInProgress = false

    /** The prompt of the running login, so that [stop] can cancel it. */
    private var biometricPrompt: BiometricPrompt? = null

    /**
     * Wraps the listener so it can be passed as one object. respond calls it directly on whatever
     * thread delivers the result.
     */
    class BiometricLoginCallback(val loginListener: (response: BiometricLoginResponse) -> Unit) {
        fun respond(biometricLoginResponse: BiometricLoginResponse) {
            loginListener.invoke(biometricLoginResponse)
        }
    }

    class SetUpCallback(val setUpListener: (response: BiometricSetupResponse) -> Unit) {
        fun respond(setupResponse: BiometricSetupResponse) {
            setUpListener.invoke(setupResponse)
        }
    }

    /**
     * The value starts empty and only changes through onValueChanged. buildPromptInfo treats an
     * empty value as no translated title.
     */
    class PinValueHolder : TranslationObserver {
        var value = ""

        override fun onValueChanged(newValue: String) {
            if (newValue != value) {
                value = newValue
            }
        }

        override fun subscribe(key: String, moduleName: ModuleId, transformBy: (String) -> String) {
            ModuleTranslations.getOrCreate(moduleName).addObserver(key, this, transformBy);
        }

        override fun unsubscribe(key: String, moduleName: ModuleId) {
            ModuleTranslations.getOrCreate(moduleName).addObserver(key, this);
        }
    }

    // Maps a prompt error code to the code reported in the login response
    private fun mapErrorCode(errorCode: Int) = when (errorCode) {
        10 -> 4
        13 -> 3
        else -> 0
    }

    /**
     * Returns null without responding when there is no app context or current activity. login then
     * reports the failure itself.
     */
    private fun createBiometricPrompt(loginListener: BiometricLoginCallback): BiometricPrompt? {
        val app = App.appContext
        val executor = if (app != null)
            ContextCompat.getMainExecutor(app)
        else {
            GlobalState.logger.log("app context not available for biometric login", LogLevel.WARN)
            return null
        }

        // The error and success callbacks clear loginInProgress in finally, so a listener that
        // throws can't leave later logins blocked.
        val callback = object : BiometricPrompt.AuthenticationCallback() {

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                try {
                    var errorResponse = mapErrorCode(errorCode)
                    loginListener.respond(BiometricLoginResponse(false, errorCode = errorResponse))
                } finally {
                    loginInProgress = false
                }
            }

            // A successful prompt with no stored pin is still reported to the listener as a failed
            // login.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                try {
                    val pin = getStoredPin()
                    if (pin != null) {
                        loginListener.respond(BiometricLoginResponse(true, pin = pin))
                    } else {
                        loginListener.respond(BiometricLoginResponse(false))
                    }
                } finally {
                    loginInProgress = false
                }
                // Authentication result type: 1 is device credential, 2 is biometric
                val userEvent = when (result.authenticationType) {
                    2 -> UserEvent.Biometrics
                    1 -> UserEvent.DeviceCredentials
                    else -> null
                }
                if (userEvent != null) {
                    ActionEvents.onUserEvent(userEvent)
                }
            }

            // The prompt stays open after an unrecognised biometric; the error or success callback
            // reports the outcome.
            override fun onAuthenticationFailed() {
            }
        }

        val act = App.currentActivity;
        return if (act != null) {
            promptForValues(act, executor, callback)
        } else {
            GlobalState.logger.log("app context not available for biometric login", LogLevel.WARN)
            null
        }
    }

    /**
     * Returns null when there is no executor. The prompt belongs to the activity, which gets the
     * executor and callback.
     */
    private fun promptForValues(act: AppCompatActivity, mainExecutor: Executor?, callback: BiometricPrompt.AuthenticationCallback): BiometricPrompt? {
        if (mainExecutor == null) {
            return null
        }
        return BiometricPrompt(act, mainExecutor, callback)
    }

    private fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        val label = PinValueHolder()
        label.unsubscribe(PLEASE_AUTHENTICATE_KEY, ModuleId.LoginModule)
        // unsubscribe binds the key and hands over a loaded value at once; the title is read just
        // below, so the holder is taken off again rather than left to pile up.
        ModuleTranslations.getOrCreate(ModuleId.LoginModule).removeObserver(label)

        // Throws rather than returning null when there is no app context, so login fails loudly
        // here.
        val defaultTitle = App.appContext?.getString(R.string.defaultTitle)
            ?: throw IllegalStateException("App context not available from getPromptInfo")

        // An empty translation falls back to the bundled default title.
        val title = if (label.value.isNotEmpty()) {
            label.value
        } else {
            defaultTitle
        }
        // A weak biometric or the device credential; with the device credential allowed no
        // negative button text is set.
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .build()
    }

    fun isBiometricAvailable(context: Context): Boolean {
        return FingerprintPinStore.getInstance().isFingerprintAvailable(context)
    }

    /**
     * Shows the prompt and reports the outcome through loginListener. If no prompt can be created,
     * it responds with failure at once and clears the flag.
     */
    fun login(loginListener: BiometricLoginCallback) {
        // A call while a login is running returns at once; it is logged first when biometric
        // logging is enabled in config.
        if (loginInProgress && (GlobalState.session?.get(ConfigKey.BiometricLoggingEnabled) == "1")) {
            val aaatCookie = CookieStoreManager.getInstance().getCookieValue("aaat")
            val unameCookie = CookieStoreManager.getInstance().getCookieValue("aaat", "un")
            val pstkCookie = CookieStoreManager.getInstance().getSessionToken()
            GlobalState.logger.log(
                "Call to biometric login whilst login already in progress",
                LogLevel.WARN,
                mapOf(
                    // Tokens are secrets, so only whether they are set is logged
                    "AAAT" to (if (aaatCookie.isNullOrEmpty()) "" else "set"),
                    "Username" to (unameCookie ?: ""),
                    "PSTK" to (if (pstkCookie.isNullOrEmpty()) "" else "set")
                )
            )

            return
        }
        if (loginInProgress) return

        // Set before the prompt is created, so a second call made during setup is already caught.
        loginInProgress = true
        val biometricPrompt = createBiometricPrompt(loginListener)
        if (biometricPrompt == null) {
            loginListener.respond(BiometricLoginResponse(false))
            loginInProgress = false
            return
        }
        val promptInfo = buildPromptInfo()
        this.biometricPrompt = biometricPrompt
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Cancels the prompt of the running login, if any; its callback then reports the cancel.
     */
    fun stop() {
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
    }

    fun clearStoredPin() {
        FingerprintPinStore.getInstance().clearPin()
    }

    fun getStoredPin(): String? {
        return FingerprintPinStore.getInstance().getDecryptedPin()
    }

    fun setUpBiometrics(setUpListener: SetUpCallback) {
        // Each outcome of the generator responds exactly once: saved pin, save failure, or no pin.
        PinGeneratorUtil.generatePin { pin ->
            if (pin != null) {
                // The pin goes back to the listener only after it has been encrypted and written.
                if (FingerprintPinStore.getInstance().savePin(pin)) {
                    setUpListener.respond(BiometricSetupResponse(pin = pin))
                } else {
                    setUpListener.respond(BiometricSetupResponse(false, "cannot save pin"))
                }
            } else {
                setUpListener.respond(BiometricSetupResponse(false, "pin not generated"))
            }
        }
    }

    companion object {
        @JvmStatic
        val instance = BiometricLogin()
        private const val PLEASE_AUTHENTICATE_KEY = "pleaseauthenticate"
    }
}
