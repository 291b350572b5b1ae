/*
 * A transparent vertical stack, shown inside a modal dialog, that receives PIN and passcode
 * events. Submitted passcodes go to a requester that is created on first submit and holds only a
 * weak reference back to this view. Each outcome callback clears the keyboard and hides the modal,
 * then after 0.2 seconds shows a dialog and plays a haptic.
 */
package com.calbeza.loginmodule

import android.content.Context
import app.modal.ModalDialog
import app.theme.ThemePresets
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.UserEvent
import java.lang.ref.WeakReference

class PasscodeSetupView(context: Context, private val modal: ModalDialog) :
    LayoutView(context), PinListener, PinEntryListener {

    companion object {
        /**
         * Message key shown when the user must enter the passcode again.
         */
        private const val reenterPasscodeKey = "pleasereenterpasscode"
    }

    // Created on first use; the request only keeps a weak reference back to this view.
    private val passcodeSetupRequest by lazy { createSetupRequest(this) }
    private val titleView = NextButton(context)
    /**
     * A tap clears the keyboard and hides the modal without submitting anything.
     */
    private val submitButton = CancelButton(context).apply { setTapHandler { onReenterNext(this@PasscodeSetupView, it) } }
    private val messageView = MessageView(context)
    /**
     * Inside apply, this is the PinEntryView, so a tap clears that keypad's own input.
     */
    private val keypadView = PinEntryView(context).apply { setTapHandler { onKeypadNext(this, it) } }


    /**
     * The order of the addChild calls sets the stack order: message, keypad, title button, then
     * submit button.
     */
    override fun onFirstAttach() {
        markTransparent()
        layout = verticalStack()
        messageView.setPercentWidth(ScreenMetrics.fullPercent)
        keypadView.setPercentWidth(ScreenMetrics.fullPercent)
        addChild(messageView)
        addChild(keypadView)
        titleView.setHeight(50f)
        titleView.setPercentWidth(ScreenMetrics.fullPercent)
        addChild(titleView)
        submitButton.setHeight(50f)
        submitButton.setPercentWidth(ScreenMetrics.fullPercent)
        addChild(submitButton)
        keypadView.setListener(this)
        // Links the title button to the keypad so it can act on the keypad's input.
        titleView.callback = keypadView
        // Clears the keypad input 0.3 seconds after the first attach.
        after(0.3f) { clearKeypadInput(this) }
    }

    override fun showHeaderFromCache() {
        titleView.textColor = ThemePresets.PresetCoral2
    }

    override fun showHeaderFromState() {
        titleView.textColor = ThemePresets.PresetBlack50Third
    }


    private fun onKeypadNext(keypad: PinEntryView, tap: Tap) { keypad.clearInput() }
    private fun onReenterNext(l: PasscodeSetupView, tap: Tap) {l.keypadView.clearKeyboard(); l.modal.hide()}
    /**
     * Shows the same retry dialog and error haptic as exitSetup.
     */
    private fun finishPasscodeReset(l: PasscodeSetupView) {PasscodeSetupDialogs.getInstance().showRetryDialog(l.context); Haptics.playError(l)}
    private fun finishPasscodeSetup(l: PasscodeSetupView) {PasscodeSetupDialogs.getInstance().showPasscodeSetSuccess(l.context); Haptics.playSuccess(l)}
    private fun createSetupRequest(l: PasscodeSetupView): PasscodeSetupRequester {val request = PasscodeSetupRequester(); request.setViewRef(WeakReference(l)); return request}
    private fun exitSetup(l: PasscodeSetupView) {PasscodeSetupDialogs.getInstance().showRetryDialog(l.context); Haptics.playError(l)}
    private fun clearKeypadInput(l: PasscodeSetupView) {l.keypadView.clearInput()}


    /**
     * Shows the retry dialog with an error haptic after the modal hides.
     */
    override fun onPinRulesLoaded() {
        keypadView.clearKeyboard()
        modal.hide()
        after(0.2f) { finishPasscodeReset(this) }
    }


    /**
     * Shows the success dialog with a success haptic; PasscodeActivated is tracked at once, before
     * the delayed dialog.
     */
    override fun onPinRulesFailed() {
        keypadView.clearKeyboard()
        modal.hide()
        after(0.2f) { finishPasscodeSetup(this) }
        ActionEvents.track(UserEvent.PasscodeActivated)
    }

    override fun onPasscodeCancel() {
        keypadView.clearKeyboard()
        modal.hide()
        after(0.2f) { exitSetup(this) }

    }

    /**
     * The first call here creates the requester through the lazy delegate.
     */
    override fun submitPasscode(passcode: String) {passcodeSetupRequest.submitPasscode(passcode)}
    override fun showReenterMessage(){messageView.showMessage(reenterPasscodeKey)}
}
