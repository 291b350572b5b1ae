/*
 * Builds the modal dialogs of the biometric login flow: an offer to turn biometric login on, a
 * notice that biometric login failed, and a confirmation that it is now enabled. The offer loads
 * LoginPreferences and shows a biometric button with a confirm button and a cancel button. It
 * reports the user's choice to a BiometricLoginListener. One BooleanRef is shared by both buttons,
 * so only the first tap reaches the delegate. Continuing past the failure notice sends the user to
 * SessionManager's default login.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.UserEvent
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref
import app.modal.MLKey
import app.modal.ModalActionButton
import app.modal.ModalDialog

class BiometricDialogs(private val context: Context) {

    fun showEnablePrompt(delegate: BiometricLoginListener) {
        // Captured by the confirm action and by handleCancel; whichever runs first sets it, and
        // the other then does nothing.
        val handled = Ref.BooleanRef()

        val dialog = ModalDialog(context).apply {
            // Cached instance first, then the stored JSON, else a fresh default
            val prefsKey = LoginPreferences::class.simpleName
            val prefs: LoginPreferences
            // simpleName is null only for anonymous or local classes; then a default instance is
            // built and nothing is cached.
            if (prefsKey == null) {
                prefs = LoginPreferences::class.constructors.first().call()
            } else {
                val cached = UserPreferences.additionalPrefs[prefsKey]
                if (cached != null) {
                    prefs = cached as LoginPreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                    prefs = if (json != null) {
                        try {
                            JsonUtil.fromStringWithType<LoginPreferences>(json, object : TypeToken<LoginPreferences>() {}.type)
                        } catch (e: Exception) {
                            LoginPreferences::class.constructors.first().call()
                        }
                    } else {
                        LoginPreferences::class.constructors.first().call()
                    }
                    // Later prompts in the session get this same object, so the pinAttempts change
                    // below is visible to them.
                    UserPreferences.additionalPrefs[prefsKey] = prefs
                }
            }

            addContent(BiometricLoginButton(this@BiometricDialogs.context))
            addButton(MLKey("usebiometrics", ModuleId.LoginModule), ModalActionButton.ButtonStyle.CONFIRM, action = {
                if (!handled.element) {
                    handled.element = true
                    // Clearing the counter makes the next prompt built from these preferences
                    // offer "authnothanks" again.
                    prefs.pinAttempts = 0
                    hide()
                    delegate.onSetupRequested()
                }
            })

            // Example: pinAttempts of 0 or 1 (or any negative value) picks "authnothanks", and 2
            // or more picks "authnotnow".
            val cancelText = when {
                prefs.pinAttempts < 2 -> "authnothanks"
                else -> "authnotnow"
            }

            addButton(MLKey(cancelText, ModuleId.LoginModule), ModalActionButton.ButtonStyle.CANCEL, action = {
                handleCancel(handled, delegate, this)
            })
        }

        dialog.show()
    }

    fun showLoginUnsuccessful() {
        ModalDialog(context, MLKey("biometricloginwasunsuccessful", ModuleId.LoginModule)).apply {
            // Falls back to the default login mode before the notice closes.
            addButton(MLKey("continue", ModuleId.LoginModule), ModalActionButton.ButtonStyle.CONFIRM, action = { SessionManager.instance.login(LoginMode.DEFAULT); hide() })
            Haptics.playError(this)
            show()
        }
    }

    fun showBiometricEnabled() {
        ModalDialog(context, MLKey("biometricloginisnowenabled", ModuleId.LoginModule)).apply {
            addButton(MLKey("continue", ModuleId.LoginModule), ModalActionButton.ButtonStyle.CONFIRM, action = { hide() })
            // The setup event is recorded while the dialog is built, before the user taps
            // continue.
            ActionEvents.record(UserEvent.BiometricLoginSetup)
            Haptics.playSuccess(this)
            show()
        }
    }

    companion object {
        /**
         * This is the cancel path. It is guarded by the same flag as the confirm action, reports a
         * failed attempt to the delegate, and then closes the dialog.
         */
        private fun handleCancel(
            handled: Ref.BooleanRef,
            delegate: BiometricLoginListener,
            dialog: ModalDialog,
        ) {
            if (handled.element) return
            handled.element = true
            delegate.onAttemptFailed()
            dialog.hide()
        }
    }

}
