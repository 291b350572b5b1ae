package com.calbeza.openaccountmodule

import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.GlobalState

import android.content.Context

class OpenAccountFormField3(context: Context) : FormFieldView(context) {

    override val value: String
        get() = GlobalState.current().identifier().toString()

    override fun onFirstAttach() {
        setIncludeInLayout(false)
    }

    /**
     * Nothing is cleared; focus moves on when focusNextField is set.
     */
    override fun clearInput() {
        focusNextField?.invoke()
    }
}
