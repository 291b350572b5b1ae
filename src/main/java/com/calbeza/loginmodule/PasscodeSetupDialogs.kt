/*
 * Keeps one lazily created instance, reached through getInstance, that builds and shows modal
 * dialogs for passcode setup. The failure dialog offers try again, which opens the setup info
 * dialog after a 0.2 delay, and cancel, then plays the error haptic. The info dialog holds a
 * PasscodeSetupView. The success dialog has a continue button and plays the success haptic. All
 * text comes from login-module MLKeys named by the companion constants.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId
import app.modal.MLKey
import app.modal.ModalActionButton
import app.modal.ModalDialog

/**
 * Dialogs shown while setting up the login passcode.
 */
class PasscodeSetupDialogs private constructor() {
    /** Dialog shown when passcode setup fails, offering to try again. */
    fun showRetryDialog(context: Context) {
        val dialog = ModalDialog(
            context,
            MLKey(PASSCODE_SETUP_FAILED_KEY, ModuleId.LoginModule),
            MLKey(PASSCODE_SETUP_PROBLEM_KEY, ModuleId.LoginModule)
        )

        dialog.addButton(
            MLKey(TRY_AGAIN_KEY, ModuleId.LoginModule),
            action = { showInfoDialogDelayed(context) }
        )

        dialog.addButton(
            MLKey(CANCEL_KEY, ModuleId.LoginModule),
            style = ModalActionButton.ButtonStyle.CANCEL
        )

        dialog.show()
        // The haptic is played after show and is given the dialog.
        Haptics.playError(dialog)
    }

    fun showInfoDialog(context: Context) {
        // The setup view is given the dialog itself.
        val dialog = ModalDialog(context)
        dialog.addContent(PasscodeSetupView(context, dialog))
        dialog.show()
    }

    fun showPasscodeSetSuccess(context: Context) {
        val message = ModalDialog(
            context,
            MLKey(PASSCODE_SET_SUCCESS_KEY, ModuleId.LoginModule),
            MLKey(NEXT_TIME_KEY, ModuleId.LoginModule)
        )

        // The button gets no action, only a label.
        message.addButton(
            MLKey(CONTINUE_KEY, ModuleId.LoginModule)
        )

        message.show()
        Haptics.playSuccess(message)
    }

    private fun showInfoDialogDelayed(context: Context) {
        after(0.2f) { showInfoDialog(context) }
    }

    companion object {
        private const val PASSCODE_SETUP_FAILED_KEY    = "passcodesetupfailed"
        private const val PASSCODE_SET_SUCCESS_KEY     = "your4digitpasscodeisnowset"
        private const val PASSCODE_SETUP_PROBLEM_KEY   = "therehasbeenaproblemsettingupyourpasscode"
        private const val TRY_AGAIN_KEY                = "tryagain"
        private const val CANCEL_KEY                   = "cancel"
        private const val CONTINUE_KEY                 = "continue"
        private const val NEXT_TIME_KEY                = "nexttime"
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread creates the
         * single instance.
         */
        private val instanceLazy: Lazy<PasscodeSetupDialogs> = lazy { PasscodeSetupDialogs() }

        private fun resolveInstance(): PasscodeSetupDialogs {
            return instanceLazy.value
        }

        /**
         * Reads instanceLazy.value through resolveInstance, creating the instance on the first
         * call.
         */
        fun getInstance(): PasscodeSetupDialogs {
            return resolveInstance()
        }
    }
}
