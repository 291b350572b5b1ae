package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.UserPreferences

/**
 * Passcode entry of the passcode setup: four digits on the number pad, typed twice. [onNext]
 * takes the first entry, then compares the second with it; a passcode the pin validation rules
 * refuse is cleared for another try.
 */
internal class PinEntryView(context: Context) : LayoutView(context), TextFieldDelegate, NextListener {

    private var listener: PinEntryListener? = null

    /** The first entry, kept until the second one is compared with it. */
    private var firstEntry: String? = null

    private val pinRules = PinRulesManager()

    private val keyboard = TextFieldView(context).apply {
        keyboardType = KeyboardType.numberPad
        maxLength = PASSCODE_LENGTH
        delegate = this@PinEntryView
    }

    fun setListener(listener: PinEntryListener) {
        this.listener = listener
    }

    override fun onFirstAttach() {
        layout = verticalStack()
        markTransparent()
        keyboard.percentWidth = 1f
        keyboard.height = 44f
        addChild(keyboard)
        pinRules.requestPinRules()
        keyboard.showKeyboard()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if ((s?.length ?: 0) == PASSCODE_LENGTH) listener?.showHeaderFromCache() else listener?.showHeaderFromState()
    }

    override fun onNext() {
        val passcode = keyboard.text ?: ""
        if (passcode.length != PASSCODE_LENGTH) return
        val first = firstEntry
        when {
            first == null && !isAllowed(passcode) -> clearInput()
            first == null -> {
                firstEntry = passcode
                clearInput()
                listener?.showReenterMessage()
            }
            first == passcode -> listener?.submitPasscode(passcode)
            else -> {
                firstEntry = null
                listener?.onPasscodeCancel()
            }
        }
    }

    /** False for a passcode that the loaded pin validation rules list or match. */
    private fun isAllowed(passcode: String): Boolean {
        // PinRulesManager keeps the rules on the login preferences cached under the simple name.
        val preferences = UserPreferences.additionalPrefs[LoginPreferences::class.simpleName] as? LoginPreferences
        val rules = preferences?.pinRules ?: return true

        if (rules.SpecificInvalidPins.contains(passcode)) return false
        return rules.InvalidPinPatterns.values.none { Regex(it).matches(passcode) }
    }

    fun clearInput() {
        keyboard.text = ""
        listener?.showHeaderFromState()
    }

    fun clearKeyboard() {
        keyboard.hideKeyboard()
    }

    companion object {
        private const val PASSCODE_LENGTH = 4
    }
}
