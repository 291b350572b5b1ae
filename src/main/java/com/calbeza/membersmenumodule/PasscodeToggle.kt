/*
 * Settings row whose switch turns passcode login on or off through the shared SessionManager. It
 * registers for login callbacks on first attach and removes them on detach. The switchLogin and
 * toggle callbacks set the switch off and on, and refreshSwitch runs refreshIfDefault again.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager

class PasscodeToggle(context: Context) : LabeledSwitchRow(context), MembersMenuLoginListener {

    override fun onFirstAttach() {
        GlobalState.lazyHandlerTwo.addListener(this)
        SessionManager.instance.addDelegate(this)
        // Both listeners are registered before this check. Without a passcode the row still gets
        // callbacks, but the base setup and the tap handler are skipped.
        if (SessionManager.instance.hasPasscode.not()) {
            return
        }
        super.onFirstAttach()
        refreshIfDefault()
        switchButton.setTapHandler {
            // The new state comes from SessionManager, not from the switch position.
            // startPasscode reverts the passcode token (PasscodeLogin.onShown); cancelPasscode
            // starts the passcode setup (PasscodeLogin.onComplete).
            if (SessionManager.instance.isPasscodeLogin) {
                SessionManager.instance.startPasscode()
                reportToggle("EnablePasscode", false)
            } else {
                SessionManager.instance.cancelPasscode()
                reportToggle("EnablePasscode", true)
            }
        }
    }

    override fun switchLogin() {
        switchButton.toggleOff()
    }

    override var loginType: RemovalHandler = RemovalHandler.Passcode

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes both registrations made at the start of onFirstAttach, which happen even when
        // that method returned early.
        SessionManager.instance.removeDelegate(this)
        GlobalState.lazyHandlerTwo.removeListener(this)
    }

    override fun refreshSwitch() {
        refreshIfDefault()
    }

    override fun onReset() {

    }

    override fun toggle() {
        switchButton.toggleOn()
    }

    override fun onDismiss() {

    }

}
