package com.calbeza.loginmodule

import android.content.Context
import app.member.LoginCallback
import app.member.LoginController
import app.member.MembersResponse
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStack
import java.lang.ref.WeakReference

/**
 * The passcode login popup of the passcode login type: four digits typed into the
 * [PasscodeEntryView] log in through [LoginController.setPasscode]. A refused passcode shakes the
 * dots and counts down the attempts; when the server reports the attempts used up, the
 * forgotten-passcode banner takes over. "Forgotten" opens that banner at once.
 */
class LoginView(context: Context) : LoginBaseView(context), AnimatedVisibility, LoginCallback {

    /** Set by the view injector. */
    lateinit var loginAPI: LoginController

    /** Centred on the popup root, as ModalDialog is (PopupManager's positioner). */
    override val visibilityMode get() = PopupManager.PopupPosition.Centered

    private val passcodeEntry = PasscodeEntryView(context)
    private val forgottenLink = ForgottenLinkView(context)

    override fun onFirstAttach() {
        layout = verticalStack(20f, 20f, 0f, 0f)
        width = 310f

        passcodeEntry.percentWidth = 1f
        passcodeEntry.passcodeModal = this
        addChild(passcodeEntry)

        forgottenLink.percentWidth = 1f
        forgottenLink.tapHandler = { showForgottenPasscode() }
        addChild(forgottenLink)

        passcodeEntry.showKeyboard()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25, 2f)
    }

    /** Called by [PasscodeEntryView] once four digits are typed. */
    fun onPasscodeEntered(passcode: String) {
        loginAPI.delegate = WeakReference(this)
        loginAPI.setPasscode(passcode)
    }

    fun hideLogin() {
        passcodeEntry.hideKeyboard()
        PopupManager.removePopup(this)
    }

    private fun showForgottenPasscode() {
        hideLogin()
        PopupManager.addPopup(ForgottenPasscodeView(context))
    }

    /** Logged in: the login state is set up again, which closes this popup through its handler. */
    override fun onDataReceived(result: ByteArray) {
        SessionManager.instance.reset()
    }

    override fun onDismiss() {
        hideLogin()
    }

    override fun onResult(result: MembersResponse) {
        // The redirect request that follows decides the outcome.
    }

    override fun onResponse(response: MembersResponse?) {
        if (response?.exceededAttempts == true) {
            showForgottenPasscode()
        } else {
            passcodeEntry.reset()
        }
    }
}
