/*
 * Declares the callbacks a TextFieldView sends its delegate, each with a default so implementers
 * override only what they need. Because it extends TextWatcher, the view also registers the
 * delegate for every edit of its inner EditText.
 */
package com.calbeza.gen6.ui

import android.text.Editable
import android.text.TextWatcher

interface TextFieldDelegate : TextWatcher {
    fun shouldChangeCharacters(textField: TextFieldView, shouldChangeCharactersIn: NSRange?, replacementString: String?) = true
    fun onReturnPressed(textField: TextFieldView): Boolean = true
    fun onEditingBegan(textField: TextFieldView) {}
    fun onEditingEnded(textField: TextFieldView) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        R0()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    fun R0() {

    }
}
