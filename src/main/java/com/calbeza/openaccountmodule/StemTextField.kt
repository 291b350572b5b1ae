/*
 * Implements one fixed-length segment in a row of sibling text fields, configured from a TopicStem
 * that supplies its placeholder and a flag choosing a maximum length of 4 or 2. The class is its
 * own input's delegate and tracks focus in hasFocus, which drives the underline color, the text
 * styles and optional begin, end and selection handlers. When a focused segment fills up, a posted
 * callback moves the keyboard to a later StemTextField among the parent's subviews. A delete-back
 * on an empty segment moves it to an earlier one, and placeholder updates from the stem mark
 * layout pending.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange

class StemTextField(context: Context) : UnderlinedTextInput(context), StemObserver, TextFieldDelegate, FocusClearable {

    var field: DateOfBirthInput? = null

    /**
     * The setter moves this observer from the old stem to the new one, and does nothing when the
     * same stem is assigned again, so no delegate is registered twice.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
        }

    var didBeginEditingHandler: ((TextFieldView) -> Unit)? = null
    var didEndEditingHandler: ((TextFieldView) -> Unit)? = null
    var didChangeSelectionHandler: ((TextFieldView) -> Unit)? = null
    /**
     * Set by the editing callbacks and read by setUnderlineColor, afterTextChanged and clearFocus.
     */
    var hasFocus = false

    /**
     * Returning true consumes the return key after hiding the keyboard and invoking the optional
     * next-field callback.
     */
    override fun onReturnPressed(textField: TextFieldView): Boolean {
        textField.hideKeyboard()
        field?.focusNextField?.invoke()
        return true
    }

    override fun onEditingBegan(textField: TextFieldView) {
        textInput?.let { input ->
            hasFocus = true
            setUnderlineColor(activeColor)
            input.textFormat = OpenAccountView2.focusedFieldLabelStyle
            input.placeholderTextFormat = OpenAccountView2.focusedBodyStyle
            didBeginEditingHandler?.invoke(textField)
        }
    }

    /**
     * hasFocus must be cleared before setUnderlineColor, because while it is true that override
     * always applies activeColor.
     */
    override fun onEditingEnded(textField: TextFieldView) {
        hasFocus = false
        setUnderlineColor(inactiveColor)
        didEndEditingHandler?.invoke(textField)
    }

    override fun afterTextChanged(text: Editable?) {
        // Text set while the field is unfocused, such as a programmatic fill, never advances
        // focus.
        if(!hasFocus) return
        // Must match the maxLength set in onLayoutChildren: with the flag "Y", typing the
        // fourth digit advances; otherwise the second does.
        val length = if(stem?.stemData?.getString(ComponentRegistry.fourDigitFlag) == "Y") 4 else 2

        if(text.toString().length >= length) {
            val superView = superview ?: return
            // For example, with the flag unset and 5 subviews, a field at index 2 advances on its
            // second character because 2 < 3, while one at index 3 does not.
            val index = superView.subviews.indexOf(this)
            if (index < superView.subviews.size - 2) {
                // Posting defers the keyboard change until this text callback has returned.
                GlobalState.validator.postCallback {
                    focusFieldAfter(superView, index)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun shouldChangeCharacters(textField: TextFieldView, range: NSRange?, text: String?): Boolean {
        // The delegate's default is still run, but every edit is accepted; length is limited by
        // maxLength.
        super<TextFieldDelegate>.shouldChangeCharacters(textField, range, text)
        return true
    }

    /**
     * Only a field that currently holds focus passes the request on.
     */
    override fun clearFocus() {
        if (hasFocus) {
            super.clearFocus()
        }
    }


    /**
     * Registers with the shared OpenAccountView2, then styles the input and adds it as a child
     * before applying the stem placeholder.
     */
    override fun onFirstAttach() {
        height = 27.0f
        OpenAccountView2.instance?.addFocusableField(this)
        super.onFirstAttach()
        textInput?.let { input ->
            input.delegate = this
            input.textFormat = OpenAccountView2.fieldLabelStyle
            input.placeholderTextFormat = OpenAccountView2.bodyStyle
            input.height = 18.0f
            addChild(input)
            // Runs on delete-back and steps to an earlier segment when this one is empty.
            input.deleteBackHandler = {
                focusPreviousIfEmpty(this, input)
            }

            stem?.let { stem ->
                stem.stemData?.getString(ComponentRegistry.placeholder)?.let { placeholder ->
                    input.placeholder = placeholder
                }
            }
        }
    }

    override fun onReset() {
        
    }

    override fun onLayoutChildren() {
        stem?.let { stem ->
            stem.stemData?.getString(ComponentRegistry.placeholder)?.let {
                textInput?.placeholder = it
            }
        }
        textInput?.let { input ->
            val fourDigits = stem?.stemData?.getString(ComponentRegistry.fourDigitFlag)
            input.maxLength = if (fourDigits == "Y") 4 else 2
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.attributes.contains(ComponentRegistry.placeholder)) {
            // Re-layout runs onLayoutChildren, which re-reads the placeholder.
            markLayoutPending()
        }
    }

    override fun onStemDetached() {

    }

    /**
     * While focused, any requested color is replaced by activeColor, so outside callers cannot dim
     * the active segment.
     */
    override fun setUnderlineColor(newColor: Color2) {
            if(hasFocus){
                super.setUnderlineColor(activeColor)
            } else {
                super.setUnderlineColor(newColor)
            }
    }

    fun notifyDidChangeSelection(textField: TextFieldView) {
      didChangeSelectionHandler?.invoke(textField)
    }

    companion object {

        /**
         * Shows the keyboard on the sibling at index + 1 if that sibling is a StemTextField with a
         * text input; otherwise it tries index + 2, but only when index < size - 3.
         */
        private fun focusFieldAfter(superview: LayoutNode, index: Int) {
            val nextField = superview.subviews.getOrNull(index + 1) as? StemTextField
            nextField?.textInput?.let { inputView ->
                inputView.showKeyboard()
            } ?: run {
                // Attempt to focus the field beyond if next field is not available
                if (index < superview.subviews.size - 3) {
                    val afterNextField = superview.subviews.getOrNull(index + 2) as? StemTextField
                    afterNextField?.textInput?.showKeyboard()
                }
            }
        }

        /**
         * Mirrors focusFieldAfter in reverse: from index 3 it tries index 2 and then index 1, and
         * nothing happens for the first subview or when the text is not empty.
         */
        private fun focusPreviousIfEmpty(self: StemTextField, textField: TextFieldView) {
            val parentView = self.superview ?: return
            val index = parentView.subviews.indexOf(self)
            if (index > 0) {
                if (textField.text?.length == 0) {
                    val previousField = parentView.subviews.getOrNull(index - 1) as? StemTextField
                    previousField?.textInput?.let { inputView ->
                        inputView.showKeyboard()
                    } ?: run {
                        // Otherwise try the field two positions back
                        if (index > 1) {
                            val reversePrevious = parentView.subviews.getOrNull(index - 2) as? StemTextField
                            reversePrevious?.textInput?.showKeyboard()
                        }
                    }
                }
            }
        }
    }
}
