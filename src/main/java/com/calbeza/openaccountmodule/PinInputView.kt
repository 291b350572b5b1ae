/*
 * Collects a four-digit PIN through a title label and four one-character numeric inputs laid out
 * in a row, all built in onFirstAttach. The view is the delegate of every input, so its text
 * callbacks move focus forward after a digit is typed and back when a field empties.
 * onEditingBegan and onEditingEnded toggle each field's focus flag and underline colour. The
 * inputs list, in left-to-right order, is shared by focus moves, width layout and the value
 * getter. On first attach a stored four-character string is read from OpenAccountPreferences and
 * written back into the fields.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.text.Editable
import android.widget.EditText
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import app.theme.ThemePresets

class PinInputView(context: Context) : FormFieldView(context), TextFieldDelegate {

    /**
     * Digit fields in left-to-right order, filled by onFirstAttach. moveFocus, onChildrenUpdate
     * and value all depend on this order, and onStemDetached does not empty it.
     */
    var inputs = mutableListOf<UnderlinedTextInput>()

    /**
     * Named references to the same four fields held in inputs, used for per-field styling. They
     * are null before onFirstAttach and after onStemDetached.
     */
    private var digitField1: FocusTrackingEditText? = null
    private var digitField2: FocusTrackingEditText? = null
    private var digitField3: FocusTrackingEditText? = null
    private var digitField4: FocusTrackingEditText? = null

    private var titleLabel: StemTextView? = null

    companion object {
        /**
         * Title style in the normal state, also restored by refresh.
         */
        val defaultTextFormat = TextStyle(
            font = FontCache.getSized(12f),
            color = ThemePresets.PresetViolet1,
            alignment = Gravity.left
        )

        /**
         * Title style applied by showError.
         */
        val errorTextFormat = TextStyle(
            font = FontCache.getSized(12f),
            color = ThemePresets.PresetRust1,
            alignment = Gravity.left
        )

        /**
         * Style for the digit text inside each input.
         */
        val boldCenterTextFormat = TextStyle(
            font = FontCache.getBold(15f),
            color = ThemePresets.PresetWhite,
            alignment = Gravity.center
        )
    }

    fun onSelectionChanged() {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Called from shouldChangeCharacters, while advanceFocusAfterInput is the afterTextChanged
     * path. Both step focus one field to the right.
     */
    private fun advanceFocus() {
        moveFocus(true)
    }

    /**
     * Delete-back handler of the first digit. Focus goes back only if the field is already empty
     * when the handler runs, so a delete on the first field never leaves it.
     */
    private fun onDigit1Deleted(editText: EditText) {
        moveFocusIfEmpty(editText)
    }

    private fun onDigit2Deleted(editText: EditText) {
        moveFocusIfEmpty(editText)
    }

    private fun onDigit4Deleted(editText: EditText) {
        moveFocusIfEmpty(editText)
    }

    private fun onDigit3Deleted(editText: EditText) {
        moveFocusIfEmpty(editText)
    }

    /**
     * A null text is not treated as empty, so focus stays where it is in that case.
     */
    private fun moveFocusIfEmpty(textfield: EditText) {
        if (textfield.text?.isEmpty() == true) {
            moveFocus(false)
        }
    }

    /**
     * A missing textInput or null text counts as "", so an unbuilt field adds nothing to value.
     */
    private fun extractText(input: UnderlinedTextInput): CharSequence {
        return input.textInput?.text ?: ""
    }

    private fun advanceFocusAfterInput() {
        moveFocus(true)
    }

    // Moves focus from the currently focused digit to its neighbour, if there is one
    private fun moveFocus(forward: Boolean) {
        // Returns at the first input whose textInput reports focus and has a neighbour. For
        // example, focus on index 1 going forward shows the keyboard on index 2. Focus on index 3
        // going forward gives indexTo 4, which is not below size 4, so nothing moves.
        for ((index, element) in inputs.withIndex()) {
            val indexTo: Int = if (forward) index + 1 else index - 1
            if (element.textInput?.hasFocus == true && indexTo > -1 && indexTo < inputs.size) {
                inputs[indexTo].textInput?.showKeyboard()
                return
            }
        }
    }

    override fun clearInput() {
        // Only shows the keyboard on the first digit field. No digit text is changed here.
        inputs.firstOrNull()?.let { field ->
            field.textInput?.showKeyboard()
        }
    }

    override fun onEditingEnded(textField: TextFieldView) {
        // Works only when the edited view sits inside a FocusTrackingEditText. Otherwise the cast
        // yields null and nothing changes.
        val focusTrackingEditText = textField.superview as? FocusTrackingEditText
        focusTrackingEditText?.let { ft ->
            ft.hasFocus = false
            ft.setUnderlineColor(ft.inactiveColor)
        }
    }

    override fun refresh() {
        super.refresh()

        // The title is reset even when the digit references are null and the method returns below.
        titleLabel?.textFormat = defaultTextFormat

        val field1 = digitField1 ?: return
        val field2 = digitField2 ?: return
        val field3 = digitField3 ?: return
        val field4 = digitField4 ?: return

        field1.setUnderlineColor(field1.inactiveColor)
        field2.setUnderlineColor(field2.inactiveColor)
        field3.setUnderlineColor(field3.inactiveColor)
        field4.setUnderlineColor(field4.inactiveColor)
    }

    override fun onReturnPressed(textField: TextFieldView): Boolean {
        // If superview is null, index is null rather than -1, so control still reaches
        // focusNextField.
        val index = superview?.subviews?.indexOf(this)

        if (index == -1) {
            textField.hideKeyboard()
            return true
        }

        textField.hideKeyboard()
        focusNextField?.invoke()

        return true
    }

    override fun afterTextChanged(textField: Editable?) {
        // A null Editable gives null here, not true, and then returns at the text.isEmpty check
        // below without moving focus.
        if (textField?.toString()?.isEmpty() == true) {
            moveFocus(false)
            return
        }

        val text = textField?.toString() ?: ""
        if (text.isEmpty()) {
            return
        }
        // Non-numeric text and text longer than one character stop here, so only a single digit
        // advances focus.
        text.toIntOrNull() ?: return
        if (text.length > 1) {
            return
        }

        // The move is posted through GlobalState.validator.postCallback rather than called
        // directly, so it runs from that callback and not inside this text notification.
        GlobalState.validator.postCallback {
            advanceFocusAfterInput()
        }
    }

    override fun onEditingBegan(textField: TextFieldView) {
        val focusTrackingEditText = textField.superview as? FocusTrackingEditText
        focusTrackingEditText?.let { ft ->
            ft.hasFocus = true
            ft.setUnderlineColor(ft.activeColor)
        }
    }

    override fun shouldChangeCharacters(
        textField: TextFieldView,
        shouldChangeCharactersIn: NSRange?,
        replacementString: String?
    ): Boolean {
        // The decision uses the field's current text, not replacementString. Empty current text
        // moves focus back and refuses the change.
        if (textField.text?.isEmpty() == true) {
            moveFocus(false)
            return false
        }

        // Null current text passes the check above and becomes "", so the change is allowed.
        val text = textField.text ?: ""
        if (text.isEmpty()) {
            return true
        }
        // Current text that is not a number, or is longer than one character, refuses the change.
        // A single digit allows it and posts a forward move.
        text.toIntOrNull() ?: return false
        if (text.length > 1) {
            return false
        }

        GlobalState.validator.postCallback {
            advanceFocus()
        }

        return true
    }

    override fun onFirstAttach() {
        val view = this

        // The title and then the row of digits stack vertically, in the order they are added.
        view.layout = verticalStack(verticalGap = 3f, verticalMargin = OpenAccountView2.baseFontSize, bottomMargin = 15f)
        view.percentWidth = ScreenMetrics.percentWidth

        titleLabel = StemTextView(view.context).also { it: StemTextView ->
            it.textFormat = defaultTextFormat
            it.percentWidth = ScreenMetrics.percentWidth
            it.height = 14f
            // The title text is bound to the stem through the text key, so its content comes from
            // the stem data.
            it.stemAttributeName = ComponentRegistry.textKey()
            it.stem = view.stem
            view.addChild(it)
        }

        LayoutView(view.context).also { it: LayoutView ->
            it.percentWidth = ScreenMetrics.percentWidth
            it.layout = horizontalFill(15f, 6f, bottomMargin = 15f)
            view.addChild(it)

            digitField1 = FocusTrackingEditText(view.context).also { fti: FocusTrackingEditText ->
                fti.height = 27f
                it.addChild(fti)
                fti.textInput?.let { input ->
                    input.textFormat = boldCenterTextFormat
                    input.delegate = this
                    input.keyboardType = KeyboardType.Number
                    input.maxLength = 1
                    // Each field gets its own delete-back handler, and all four lead to
                    // moveFocusIfEmpty.
                    input.deleteBackHandler = { editText -> onDigit1Deleted(editText) }
                }
                // Added in build order, so the inputs index matches the digit position.
                inputs.add(fti)
            }

            digitField2 = FocusTrackingEditText(view.context).also { fti: FocusTrackingEditText ->
                fti.height = 27f
                it.addChild(fti)
                fti.textInput?.let { input ->
                    input.textFormat = boldCenterTextFormat
                    input.delegate = this
                    input.keyboardType = KeyboardType.Number
                    input.maxLength = 1
                    input.deleteBackHandler = { editText -> onDigit2Deleted(editText) }
                }
                inputs.add(fti)
            }

            digitField3 = FocusTrackingEditText(view.context).also { fti: FocusTrackingEditText ->
                fti.height = 27f
                it.addChild(fti)
                fti.textInput?.let { input ->
                    input.textFormat = boldCenterTextFormat
                    input.delegate = this
                    input.keyboardType = KeyboardType.Number
                    input.maxLength = 1
                    input.deleteBackHandler = { editText -> onDigit3Deleted(editText) }
                }
                inputs.add(fti)
            }

            digitField4 = FocusTrackingEditText(view.context).also { fti: FocusTrackingEditText ->
                fti.height = 27f
                it.addChild(fti)
                fti.textInput?.let { input ->
                    input.textFormat = boldCenterTextFormat
                    input.delegate = this

                    input.keyboardType = KeyboardType.Number
                    input.maxLength = 1
                    input.deleteBackHandler = { editText -> onDigit4Deleted(editText) }
                }
                inputs.add(fti)
            }
        }

        val fields = inputs

        // Cached instance first, then the stored JSON, falling back to a fresh instance
        val prefsKey = OpenAccountPreferences::class.simpleName
        // With no simple name there is no key, so a fresh instance is used and nothing is cached.
        // call() with no arguments needs the first constructor to take none.
        val loadedPrefs: Serializable2 = if (prefsKey == null) {
            OpenAccountPreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[prefsKey] as OpenAccountPreferences? ?: run {
                val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                val loaded: Serializable2 = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, PreferencesTypeToken().type) as Serializable2
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }
                // Whatever was loaded, including a fresh instance after a parse failure, is
                // cached, so later attaches skip the JSON read.
                UserPreferences.additionalPrefs[prefsKey] = loaded
                loaded
            }
        }
        val prefs = loadedPrefs as OpenAccountPreferences

        // Restores a previously stored four-digit value into the digit fields
        view.stem?.stemData?.getString(ComponentRegistry.countryKey())?.let { countryKey ->
            prefs.stringValues[countryKey]?.let { data ->
                if (data.length == 4) {
                    for ((index, pinDigit) in data.withIndex()) {
                        // Guards against the inputs list holding fewer than four fields.
                        if (fields.size > index) {
                            fields[index].textInput?.text = pinDigit.toString()
                        }
                    }
                }
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        val numFields = inputs.size

        val viewWidth = width
        // The width shared by the fields is the view width minus 2 × baseFontSize of padding and
        // 15 between each pair. With four fields the spacing is 45, so each field gets (width − 2
        // × baseFontSize − 45) / 4.
        val padding = OpenAccountView2.baseFontSize * 2
        val spacing = 15 * (numFields - 1)
        val availableWidth = viewWidth - padding - spacing

        val fieldWidth = availableWidth / numFields

        for (input in inputs) {
            input.setWidth(fieldWidth)
        }
    }

    override fun onStemDetached() {
        // Only the named references are cleared. Afterwards refresh and showError stop early,
        // while inputs still holds the fields for value and moveFocus.
        layoutChildren()
        titleLabel?.onLayoutPass()
        titleLabel = null

        digitField1?.onLayoutPass()
        digitField1 = null

        digitField2?.onLayoutPass()
        digitField2 = null

        digitField3?.onLayoutPass()
        digitField3 = null

        digitField4?.onLayoutPass()
        digitField4 = null

        onLayoutPass()
    }

    override val value: String
        get() {
            // Each field adds its text or "". Any total other than four characters gives "". For
            // example, digits 1, empty, 3, 4 join to "134", which has length 3, so the result is
            // "".
            return inputs.joinToString(separator = "", transform = {
                (extractText(it))
            }).let { text: String? ->
                if (text?.length?.toInt() == 4) {
                    text
                } else {
                    null
                }
            } ?: ""
        }

    override fun showError(error: ValidationError?) {
        super.showError(error)

        // Any missing field or title skips all error styling, for example before onFirstAttach or
        // after onStemDetached.
        val field1 = digitField1 ?: return
        val field2 = digitField2 ?: return
        val field3 = digitField3 ?: return
        val field4 = digitField4 ?: return
        val titleField = titleLabel ?: return

        // Only empty digit fields get the invalid underline. Filled fields keep their current
        // colour until refresh.
        titleField.textFormat = errorTextFormat

        if (field1.textInput?.text.isNullOrEmpty()) {
            field1.setUnderlineColor(field1.invalidColor)
        }

        if (field2.textInput?.text.isNullOrEmpty()) {
            field2.setUnderlineColor(field2.invalidColor)
        }

        if (field3.textInput?.text.isNullOrEmpty()) {
            field3.setUnderlineColor(field3.invalidColor)
        }

        if (field4.textInput?.text.isNullOrEmpty()) {
            field4.setUnderlineColor(field4.invalidColor)
        }
    }

    /**
     * Carries the generic type OpenAccountPreferences to JsonUtil.fromStringWithType when the
     * stored JSON is parsed.
     */
    class PreferencesTypeToken : TypeToken<OpenAccountPreferences>()
}
