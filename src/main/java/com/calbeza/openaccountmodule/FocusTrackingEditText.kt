/*
 * An underlined text input that registers itself with OpenAccountView2 on first attach. Its own
 * hasFocus flag decides whether clearFocus goes through and which underline color is shown, while
 * its text-change callbacks do nothing.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange

class FocusTrackingEditText(context: Context) : UnderlinedTextInput(context), TextFieldDelegate, FocusClearable{

    /**
     * Nothing in this class sets hasFocus, so outside code must keep it updated.
     */
    var hasFocus = false

    override fun onFirstAttach() {
        // Registers with the OpenAccountView2 instance, if one exists, before base attach runs.
        OpenAccountView2.instance?.addFocusableField(this)
        super.onFirstAttach()
    }

    fun onFocusCleared() {
    }

    override fun shouldChangeCharacters(
        textField: TextFieldView,
        range: NSRange?,
        replacementString: String?
    ): Boolean {
        return super.shouldChangeCharacters(textField, range, replacementString)
    }

    override fun clearFocus() {
        // While hasFocus is false, a clearFocus call is a no-op.
        if (hasFocus)
            super.clearFocus()
    }

    override fun setUnderlineColor(newColor: Color2) {
        // While focused, any requested color is replaced by activeColor, so outside color changes
        // only show once focus is gone.
        super.setUnderlineColor(
            if (hasFocus)
                activeColor
            else
                newColor
        )
    }

    override fun afterTextChanged(editable: Editable?) {}

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
