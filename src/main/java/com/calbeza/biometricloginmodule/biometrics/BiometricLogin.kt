package com.calbeza.biometricloginmodule.biometrics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.calbeza.biometricloginmodule.biometrics.utils.BiometricPinGenerator
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.AppServices
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ModuleTranslations as FieldWrapper
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TranslationObserver
import com.calbeza.gen6.util.UserEvent
import com.calbeza.loginmodule.BiometricLoginResponse
import com.calbeza.loginmodule.BiometricSetupResponse
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.R
import logging.LogLevel
import o.n_2
import o.o_2
import o.q_2
import o.s_2
import services.LoginModule
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

/**
 * The constructor is private, so the companion's instance is the only one and every caller shares
 * one loginInProgress flag.
 */
class BiometricLogin private constructor() {

    /**
     * Set when login starts a prompt. Each prompt callback clears it, and so does login when no
     * prompt can be created.
     */
    private var loginInProgress = false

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

        override fun subscribe(key: String, moduleName: ModuleId, transformBy: (String?) -> String?) {
            FieldWrapper.getInstance(moduleName).addObserver(key, this, transformBy);
        }

        override fun unsubscribe(key: String, moduleName: ModuleId) {
            FieldWrapper.getInstance(moduleName).addObserver(key, this);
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
    private fun createBiometricPrompt(loginListener: BiometricLoginCallback): o_2? {
        val app = App.appContext()
        val executor = if (app != null)
            n1.a_2.getMainExecutor(app)
        else {
            AppServices.logger.log("app context not available for biometric login", LogLevel.WARN)
            return null
        }

        // Every callback clears loginInProgress in finally, so a listener that throws can't leave
        // later logins blocked.
        val callback = object : o_2.a_2() {

            override fun a(errorCode: Int, errString: CharSequence) {
                try {
                    var errorResponse = mapErrorCode(errorCode)
                    loginListener.respond(BiometricLoginResponse(false, errCode = errorResponse))
                } finally {
                    loginInProgress = false
                }
            }

            // A successful prompt with no stored pin is still reported to the listener as a failed
            // login.
            override fun c(result: o_2.b_2) {
                try {
                    val pin = LoginModule.getInstance().biometrics().getStoredPin()
                    if (pin != null) {
                        loginListener.respond(BiometricLoginResponse(true, pin = pin))
                    } else {
                        loginListener.respond(BiometricLoginResponse(false))
                    }
                } finally {
                    loginInProgress = false
                }
                // Authentication result type: 1 is device credential, 2 is biometric
                val userEvent = when (result.b) {
                    2 -> UserEvent.Biometrics
                    1 -> UserEvent.DeviceCredentials
                    else -> null
                }
                if (userEvent != null) {
                    ActionEvents.onUserEvent(userEvent)
                }
            }

            // Reports failure with no error code, unlike the error callback, which maps one.
            override fun b() {
                try {
                    loginListener.respond(BiometricLoginResponse(false))
                } finally {
                    loginInProgress = false
                }
            }
        }

        val act = App.currentActivity;
        return if (act != null) {
            promptForValues(act, executor, callback)
        } else {
            AppServices.logger.log("app context not available for biometric login", LogLevel.WARN)
            null
        }
    }

    /**
     * Returns null when there is no executor. The executor and callback are set on the view model
     * from the activity's store, not on the prompt. If no view model is found, they stay unset.
     */
    private fun promptForValues(act: AppCompatActivity, mainExecutor: Executor?, callback: o_2.a_2): o_2? {
        if (mainExecutor == null) {
            return null
        }
        val biometricPrompt = o_2()
        val supportFragmentManager = act.supportFragmentManager
        // Looks up the prompt's view model in the activity's view model store
        val viewModelProvider = ViewModelProvider(
            act.viewModelStore,
            act.defaultViewModelProviderFactory,
            act.defaultViewModelCreationExtras
        )
        val modelClass = q_2::class
        val qualifiedName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val viewModel = viewModelProvider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName",
            modelClass.java
        ) as q_2?
        biometricPrompt.a = supportFragmentManager
        if (viewModel != null) {
            viewModel.b = mainExecutor
            viewModel.c = callback
        }
        return biometricPrompt
    }

    private fun buildPromptInfo(): o_2.d_2 {
        val label = PinValueHolder()
        label.unsubscribe(PLEASE_AUTHENTICATE_KEY, ModuleId.LoginModule)

        // Throws rather than returning null when there is no app context, so login fails loudly
        // here.
        val defaultTitle = App.appContext()?.getString(R.string.defaultTitle)
            ?: throw IllegalStateException("App context not available from getPromptInfo")

        // An empty translation falls back to the bundled default title.
        val title = if (label.value.isNotEmpty()) {
            label.value
        } else {
            defaultTitle
        }
        val builder = o_2.d_2.a_2()
        builder.c = 0
        builder.a = title
        builder.b = false
        // BIOMETRIC_WEAK | DEVICE_CREDENTIAL
        builder.c = 33023
        if (TextUtils.isEmpty(builder.a)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }
        // Rejects authenticator sets the running API level can't use. The names only label the
        // exception message.
        if (!o.c_2.b(builder.c)) {
            val authenticators = builder.c
            val authenticatorsName = when (authenticators) {
                15 -> "BIOMETRIC_STRONG"
                255 -> "BIOMETRIC_WEAK"
                32768 -> "DEVICE_CREDENTIAL"
                32783 -> "BIOMETRIC_STRONG | DEVICE_CREDENTIAL"
                33023 -> "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                else -> authenticators.toString()
            }
            throw IllegalArgumentException(
                "Authenticator combination is unsupported on API ${Build.VERSION.SDK_INT}: $authenticatorsName"
            )
        }
        // Zero means no authenticators were chosen, which counts as not allowing device
        // credential.
        val allowsDeviceCredential = if (builder.c != 0) o.c_2.a(builder.c) else false
        // Negative text is never set here, so building succeeds only when device credential is
        // allowed.
        if (TextUtils.isEmpty(null) && !allowsDeviceCredential) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        }
        if (!TextUtils.isEmpty(null) && allowsDeviceCredential) {
            throw IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.")
        }
        return o_2.d_2(builder.c, builder.a, builder.b)
    }

    fun isBiometricAvailable(context: Context): Boolean {
        return FingerprintPinStore.getInstance().isFingerprintAvailable(context)
    }

    /**
     * Shows the prompt and reports the outcome through loginListener. If no prompt can be created,
     * it responds with failure at once and clears the flag.
     */
    fun login(loginListener: BiometricLoginCallback) {
        // The early return applies only while a login is running and biometric logging is enabled
        // in config. Otherwise a new prompt is started anyway.
        if (loginInProgress && (AppServices.config?.get(ConfigKey.BiometricLoggingEnabled) == "1")) {
            val aaatCookie = CookieStoreManager.getInstance().readCookie("aaat")
            val unameCookie = CookieStoreManager.getInstance().readCookie("aaat", "un")
            val pstkCookie = CookieStoreManager.getInstance().sessionToken
            AppServices.logger.log(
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

        // Set before the prompt is created, so a second call made during setup is already caught.
        loginInProgress = true
        val biometricPrompt = createBiometricPrompt(loginListener)
        if (biometricPrompt == null) {
            loginListener.respond(BiometricLoginResponse(false))
            loginInProgress = false
            return
        }
        val promptInfo = buildPromptInfo()
        val clientFragmentManager = biometricPrompt.a
        if (clientFragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.")
        } else if (clientFragmentManager.K()) {
            // Starting the prompt after state has been saved is refused, and only logged.
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().")
        } else {
            val fragmentManager = biometricPrompt.a
            // Reuses the fragment under this fixed tag, so repeated logins don't add more. A new
            // one is committed and executed immediately, so it is attached before its activity is
            // read.
            var fragment = fragmentManager.B("androidx.biometric.BiometricFragment") as o.e_2?
            if (fragment == null) {
                fragment = o.e_2()
                val transaction = androidx.fragment.app.b_2(fragmentManager)
                transaction.c(0, fragment, "androidx.biometric.BiometricFragment", 1)
                transaction.e(true)
                fragmentManager.x(true)
                fragmentManager.C()
            }
            val activity = fragment.activity
            if (activity == null) {
                Log.e("BiometricFragment", "Not launching prompt. Client activity was null.")
            } else {
                val viewModel = fragment.b
                viewModel.d = promptInfo
                val authenticators = promptInfo.c
                // Zero authenticators counts as 255, the weak-biometric value, for the check
                // below.
                val resolvedAuthenticators = if (authenticators == 0) 255 else authenticators
                // Strong biometrics below API 30 need a crypto object, so a throwaway one is created
                if (Build.VERSION.SDK_INT < 30 && resolvedAuthenticators == 15) {
                    var cryptoObject: o_2.c_2? = null
                    try {
                        val keyStore = KeyStore.getInstance("AndroidKeyStore")
                        keyStore.load(null)
                        val keySpecBuilder = s_2.a_2.b("androidxBiometric", 3)
                        s_2.a_2.d(keySpecBuilder)
                        s_2.a_2.e(keySpecBuilder)
                        val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                        s_2.a_2.c(keyGenerator, s_2.a_2.a(keySpecBuilder))
                        keyGenerator.generateKey()
                        val key = keyStore.getKey("androidxBiometric", null) as SecretKey?
                        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                        cipher.init(1, key)
                        cryptoObject = o_2.c_2(cipher)
                    } catch (e: Exception) {
                        // Only these key and cipher errors are swallowed, leaving a null crypto
                        // object. Any other exception is rethrown.
                        when (e) {
                            is NoSuchPaddingException,
                            is NoSuchAlgorithmException,
                            is CertificateException,
                            is KeyStoreException,
                            is InvalidKeyException,
                            is InvalidAlgorithmParameterException,
                            is UnrecoverableKeyException,
                            is IOException,
                            is NoSuchProviderException ->
                                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
                            else -> throw e
                        }
                    }
                    viewModel.e = cryptoObject
                } else {
                    viewModel.e = null
                }
                if (fragment.g()) {
                    fragment.b.i = fragment.getString(2131820628)
                } else {
                    fragment.b.i = null
                }
                if (fragment.g() && n_2(n_2.c_2(activity)).a() != 0) {
                    fragment.b.l = true
                    fragment.i()
                } else if (fragment.b.n) {
                    // When the view model's n flag is set, showing is delayed by 600 ms. Otherwise
                    // it happens immediately.
                    fragment.a.postDelayed(o.e_2.g_2(fragment), 600L)
                } else {
                    fragment.n()
                }
            }
        }
    }

    fun clearStoredPin() {
        FingerprintPinStore.getInstance().clearPin()
    }

    fun getStoredPin(): String? {
        return FingerprintPinStore.getInstance().getDecryptedPin()
    }

    fun setUpBiometrics(setUpListener: SetUpCallback) {
        // Each outcome of the generator responds exactly once: saved pin, save failure, or no pin.
        BiometricPinGenerator.generatePin { pin ->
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
