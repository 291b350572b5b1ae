/*
 * A tappable form row whose checkbox animates through validation. A tap hides the keyboard and
 * starts validation: the field records itself as the shared instance, sets state to Pending and,
 * once the spinner has faded in, runs the validate callback. A valid result notifies dependant
 * fields and applies the current state, and an invalid one cancels the checkbox animations.
 * Because the state setter calls onAction on the recorded instance, outside code finishes or
 * cancels the flow by setting Enabled or Disabled. Enabled slides the tick out, runs pendingAction
 * once, focuses the next field and later fades in the checkbox text.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after

class ConfirmableField(context: Context) : FormFieldView(context), ActionListener3 {

    companion object  {

        /**
         * Shared by every instance; completeValidation runs it and then clears it, so each
         * assignment fires at most once.
         */
        var pendingAction: (() -> Unit)? = null
        /**
         * Only startValidation sets this, so changes to state before any validation has started
         * reach no field.
         */
        private var instance: ActionListener3? = null

        // Changing the state re-applies it on the field that last started validation
        var state: ActivationState = ActivationState.Pending
            set(value) {
                field = value
                instance?.onAction()
            }
    }

    var keyBoardUp: Boolean = false

    private var checkBox: OpenAccountCheckItem? = null
    private var enabledAnimation : Tween? = null
    private var disabledAnimation : Tween? = null

    /**
     * Falls back to an empty string when the stem, its data or the stored value is missing.
     */
    override val value: String
        get() = stem?.stemData?.getString(ComponentRegistry.valueKey) ?: ""

    override fun onFirstAttach() {

        markTransparent()

        height = 64f

        percentWidth = ScreenMetrics.fullWidth()

        checkBox = OpenAccountCheckItem(context).apply { stem = this@ConfirmableField.stem }.also{addChild(it)}

        tapHandler = {
            OpenAccountView2.instance?.hideKeyboard()
            startValidation()
        }
    }

    override fun onStemDetached() {

        layoutChildren()

        // Each queued tween starts once and is then cleared, so a later detach does not start it
        // again.
        enabledAnimation?.let {

            it.start()
            enabledAnimation = null
        }

        disabledAnimation?.let {

            it.start()
            disabledAnimation = null
        }

        onLayoutPass()
    }

    override fun onChildrenUpdate() {

        super.onChildrenUpdate()

        checkBox?.let { ComponentView.alignment.centerVertically(this, it) }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    override fun onAction() {

        applyState()
    }

    private fun applyState() {

        when (state) {

            ActivationState.Disabled -> {

                checkBox?.cancelAnimations()
            }

            ActivationState.Enabled -> {
                checkBox?.slideOutCheckTickThen { completeValidation(this) }
            }

            ActivationState.Pending -> { /* Loading State */ }
        }
    }

    private fun startValidation() {

        instance = this
        // This goes through the setter, which calls onAction on this field, and the Pending branch
        // does nothing.
        state = ActivationState.Pending

        checkBox?.fadeInSpinnerWithThen { validateField(this) }
    }

    private fun validateField(view: ConfirmableField) {

        view.validate?.invoke { isComplete, isValid -> handleValidation(view, isComplete, isValid) }
    }

    private fun completeValidation(view: ConfirmableField) {

        pendingAction?.invoke()

        pendingAction = null

        focusNextField?.invoke()

        // The text fade waits 0.5 units after the next field has been focused.
        after(0.5f) {

            view.checkBox?.fadeInText()
        }
    }

    private fun handleValidation(view: ConfirmableField, isComplete: Boolean, isValid: Boolean) {

        if (isValid) {

            view.notifyDependantFields?.invoke()

            // Acts on the current shared state: if it is still Pending nothing happens until
            // outside code sets Enabled or Disabled.
            applyState()

        } else {

            view.checkBox?.cancelAnimations()
        }
    }

    /**
     * Starts validation as a tap would, but without hiding the keyboard.
     */
    fun focusNext() {

        startValidation()
    }
}
