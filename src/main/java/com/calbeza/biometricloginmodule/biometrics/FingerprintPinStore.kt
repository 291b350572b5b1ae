/*
 * Keeps one encrypted PIN in private shared preferences and reports whether the device can
 * authenticate. savePin encrypts through BiometricKeyCipher and stores the result under one key;
 * getDecryptedPin checks that the key exists, reads it and decrypts it; clearPin removes it. Every
 * preference access goes through getPreferences, which logs and returns null when the app context
 * is missing, so reads then give null or false and writes are skipped. getInstance returns one
 * shared instance.
 */
package com.calbeza.biometricloginmodule.biometrics

import android.content.Context
import android.content.SharedPreferences
import com.calbeza.biometricloginmodule.biometrics.utils.BiometricKeyCipher
import androidx.biometric.BiometricManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.App
import logging.LogLevel

class FingerprintPinStore private constructor() {

    fun isFingerprintAvailable(context: Context): Boolean {
        // Any status other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, gives
        // false.
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun getDecryptedPin(): String? {
        // hasStoredPin is also false when the app context is missing, so "no pin found" is logged
        // in that case too.
        if (!hasStoredPin()) {
            GlobalState.logger.log("no pin found", LogLevel.WARN)
            return null
        }

        val encryptedPin = getStoredEncryptedPin()
        return if (encryptedPin != null) {
            BiometricKeyCipher.decrypt(encryptedPin)
        } else {
            null
        }
    }

    fun clearPin() {
        val preferences = getPreferences()
        if (preferences != null) {
            // apply changes the in-memory preferences at once and writes them to disk in the
            // background.
            preferences.edit()
                .remove(TOUCH_ID_KEY)
                .apply()
        }
    }

    fun savePin(pin: String?): Boolean {
        if (pin != null)  {
            val encrypted = BiometricKeyCipher.encrypt(pin)
            if (encrypted != null) {
                storeEncryptedPin(encrypted)
                return true
            } else {
                GlobalState.logger.log("unable to encrypt pin", LogLevel.WARN)
            }
        } else {
            GlobalState.logger.log("the pin provided is null", LogLevel.WARN)
        }
        return false
    }

    private fun getStoredEncryptedPin(): String? {
        return getPreferences()?.getString(TOUCH_ID_KEY, null)
    }

    private fun getPreferences(): SharedPreferences? {
        val app = App.appContext
        return if (app != null)
            app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        else {
            GlobalState.logger.log("app context not available for shared preferences", LogLevel.WARN)
            null
        }
    }

    private fun hasStoredPin(): Boolean {
        return getPreferences()?.contains(TOUCH_ID_KEY) ?: false
    }

    private fun storeEncryptedPin(encryptedPin: String) {
        val preferences = getPreferences()
        if (preferences != null) {
            preferences.edit()
                .putString(TOUCH_ID_KEY, encryptedPin)
                .apply()
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "bet365.Fingerprint"
        private const val TOUCH_ID_KEY = "bet365.Fingerprint.TOUCH_ID"
        private val INSTANCE = FingerprintPinStore()

        @JvmStatic
        fun getInstance(): FingerprintPinStore {
            return INSTANCE
        }
    }
}
