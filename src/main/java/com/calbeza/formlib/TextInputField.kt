/*
 * Builds a labelled text input from stem data: on first attach it stacks a label and a
 * TextFieldView vertically and makes itself that view's delegate. Typing and the end of editing
 * notify dependent fields, and the return key moves focus to the next field. The length check caps
 * input at the stem's maximum length. An error passed to showError switches the border to the
 * error colour on the next redraw.
 */
package com.calbeza.formlib

import android.content.Context
import android.text.Editable
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.KeyboardType2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.data.ComponentRegistry

open class TextInputField(context: Context) : FormFieldView(context), TextFieldDelegate {

    /**
     * This and inputType are applied only if set before first attach, since the text field is
     * built once in onFirstAttach.
     */
    open var keyboardType                            : KeyboardType? = null
    open var inputType                               : KeyboardType2? = null

    open var infoAnchor                              : ComponentView? = null
    open var infoTooltip                             : ComponentView? = null
    /**
     * Stays null until onFirstAttach runs, so until then clearInput does nothing and value is
     * empty.
     */
    open var inputComponent                          : TextFieldView? = null
    open var label                                   : AutosizeTextView? = null

    final override fun clearInput() {
        inputComponent?.text = ""
    }

    final override fun onEditingEnded(textField: TextFieldView) {
        // Dependents are also notified when editing ends, not only on each accepted keystroke.
        notifyDependantFields?.invoke()
    }

    final override fun refresh() {
        super.refresh()
        markGraphicsInvalidated()
    }

    final override fun onReturnPressed(textField: TextFieldView) : Boolean {
        focusNextField?.invoke()
        return true
    }

    final override fun onFirstAttach() {
        // Without a stem nothing is built, so the field keeps no label or input.
        val stem = stem ?: return
        layout = verticalStack(0f, 0f, 5f, 0f)
        percentWidth = ScreenMetrics.fullWidth
        val label = AutosizeTextView(context).apply {
            textFormat = TextStyles.boldNaturalStyle
            text = stem.stemData.getString(ComponentRegistry.textKey())
            autosizeToTextHeight = true
            autosizeToTextWidth = true
            this@TextInputField.addChild(this)
        }

        TextFieldView(context).apply {
            this@TextInputField.inputType?.let { contentType = it }
            this@TextInputField.keyboardType?.let { this@apply.keyboardType = it }
            textFormat = TextStyles.boldNaturalPlainStyle
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullWidth
            delegate = this@TextInputField
            this@TextInputField.inputComponent = this
            // Tapping the label brings up the keyboard for this field
            label.tapHandler = { _ -> showKeyboard() }
            this@TextInputField.addChild(this)
        }
    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        R0()
    }

    final override fun R0() {}

    final override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    final override fun afterTextChanged(s: Editable?) {}

    final override fun shouldChangeCharacters(textField: TextFieldView, shouldChangeCharactersIn: NSRange?, replacementString: String?) : Boolean {
        // Falls back to 100 when the key is missing or not an integer, so "20" gives 20 and "abc"
        // gives 100.
        val maxLength           = stem?.stemData?.getString(ComponentRegistry.maxLengthKey())?.toIntOrNull() ?: 100
        val currentLength       = (textField.text ?: "").length
        val onEdit              = currentLength <= maxLength
        // Dependent fields are notified while the field still holds its text from before this
        // change.
        if (onEdit) notifyDependantFields?.invoke()
        return onEdit
    }

    final override fun showError(error: ValidationError?) {
        super.showError(error)
        // Only a non-null error is stored here and causes a redraw.
        if (error != null) {
            this.error = error
            markGraphicsInvalidated()
        }
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The fill is always white; only the border colour depends on whether error is set.
        graphics.drawRectWithBorder(rect, ThemePresets.PresetWhite, if (error != null) ThemePresets.PresetRust1 else ThemePresets.PresetBlack0Alt, 2f)
    }

    override val value                : String
        get() = inputComponent?.text ?: ""
}
