/*
 * Collects a four-digit passcode from a one-by-one number-pad field that reports its edits back to
 * this view as its delegate. onTextChanged compares the field's length with the last length it
 * saw, then adds or removes one digit and changes the matching dot in the attempts view. When the
 * fourth digit arrives, the code goes to passcodeModal.onPasscodeEntered. reset() starts the
 * shake, takes one attempt off the counter and clears the collected digits. showKeyboard and
 * hideKeyboard pass straight through to the field.
 */
package com.calbeza.loginmodule

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack

/**
 * Numeric passcode entry view using a hidden [TextFieldView] in number mode.
 */
class PasscodeEntryView(context: Context) : LayoutView(context), TextFieldDelegate {

    // Notified once the passcode reaches the supported length
    var passcodeModal: LoginView? = null

    // Hidden keyboard captures number-pad input
    private val keyboard = TextFieldView(context).apply {
        keyboardType = KeyboardType.Number
        delegate = this@PasscodeEntryView
        setWidth(1f)
        setHeight(1f)
    }

    // Visual attempts display (dots + remaining label)
    private val attemptsView = PasscodeAttemptsView(context)

    private var enteredPasscode = ""
    /**
     * Mirrors the field's text length, which is kept apart from enteredPasscode and can grow past
     * four.
     */
    private var lastTextLength = 0

    override fun onFirstAttach() {
        layout = verticalStack(18f, 14f)
        markTransparent()

        addChild(keyboard)

        attemptsView.setPercentWidth(1f)
        addChild(attemptsView)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        ComponentView.alignment.centerHorizontally(this, attemptsView)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Track added/removed digits from the underlying text field.
        s?.let {
            // Only the direction of the length change counts. Each callback adds or removes one
            // digit, and an addition always takes the field's last character.
            if (it.length < lastTextLength) deleteDigit()
            else if (it.length > lastTextLength) appendDigit(it.last())
            lastTextLength = it.length
        }
    }

    private fun appendDigit(entry: Char) {
        // Digits after the fourth are ignored until enteredPasscode is cleared.
        if (enteredPasscode.length < PASSCODE_LENGTH) {
            enteredPasscode += entry.toString()
            // The new digit's position picks the dot, so the first digit changes dot 0 and the
            // fourth changes dot 3.
            attemptsView.resetDot(enteredPasscode.length - 1)

            if (enteredPasscode.length == PASSCODE_LENGTH) {
                // Fires only on the step that reaches exactly four digits.
                passcodeModal?.onPasscodeEntered(enteredPasscode)
            }
        }
    }

    private fun deleteDigit() {
        // An empty passcode has nothing to remove, so no dot is touched.
        if (enteredPasscode.isEmpty()) return
        enteredPasscode = enteredPasscode.dropLast(1)
        // The new length is the index of the digit just removed. Going from "123" to "12"
        // therefore calls fillDot(2).
        attemptsView.fillDot(enteredPasscode.length)
    }

    private fun shakeOnWrongPasscode() {
        // Runs three chained stages and then calls itself again through resetShakePositional, so
        // starting from 0 it shakes at 0, 1 and 2. Once failedAttempts reaches 3 the else branch
        // sets it back to 0, which ends the loop and leaves it ready for the next reset.
        if (failedAttempts< 3) {
            // Brief horizontal shake to indicate invalid input.
            createTween(
                { setDotsOffsetLeft(it) },
                { readDotsOffsetCenter() },
                { shakeDistanceNegative() },
                0.05f
            ).then {
                buildShakeLeft()
            }.then {
                buildShakeRight()
            }.onComplete {
                resetShakePositional()
            }
        } else failedAttempts = 0
    }

    /**
     * Counts shake passes within a single reset rather than wrong passcodes.
     */
    private var failedAttempts = 0

    fun showKeyboard() { keyboard.showKeyboard() }
    fun hideKeyboard() { keyboard.hideKeyboard() }

    /**
     * The shake is started before the attempts count drops and the digits are cleared.
     */
    fun reset() {
        shakeOnWrongPasscode()
        attemptsView.decrementAttempts()
        enteredPasscode = ""
    }

    /**
     * Each stage gets a setter for attemptsView.x, a reader of its current x, a target value and a
     * duration.
     */
    private fun buildShakeLeft(): Tween = createTween(
        { setDotsOffsetLeft(it) },
        { readDotsOffsetCenter() },
        { shakeDistancePositive() },
        0.1f
    )

    private fun buildShakeRight(): Tween = createTween(
        { setDotsOffsetRight(it) },
        { readDotsOffsetLeft() },
        { restingOffset() },
        0.05f
    )

    private fun resetShakePositional() {
        // Incremented before the next call so the loop reaches its limit of 3 and stops.
        failedAttempts++
        shakeOnWrongPasscode()
    }

    private fun shakeDistanceNegative(): Float = -6f
    private fun shakeDistancePositive(): Float = 6f
    private fun restingOffset(): Float = 0f

    private fun readDotsOffsetCenter() = attemptsView.x
    private fun setDotsOffsetLeft(x: Float) {
        attemptsView.setX(x)
    }
    private fun readDotsOffsetLeft() = attemptsView.x
    private fun setDotsOffsetRight(x: Float) {
        attemptsView.setX(x)
    }

    companion object {
        /**
         * Must match the four dots in PasscodeAttemptsView, because appendDigit passes indices up
         * to length - 1.
         */
        private const val PASSCODE_LENGTH = 4
    }

    override fun onEditingBegan(view: TextFieldView) {
        super.onEditingBegan(view)
    }

    override fun onReturnPressed(view: TextFieldView): Boolean {
        super.onReturnPressed(view)
        // Returns true whatever the super call returns.
        return true
    }

    override fun onEditingEnded(view: TextFieldView) {
        super.onEditingEnded(view)
    }

    override fun R0() {
    }

    override fun shouldChangeCharacters(view: TextFieldView, range: NSRange?, text: String?): Boolean {
        super.shouldChangeCharacters(view, range, text)
        // Allows every change, whatever the super call returns.
        return true
    }
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
