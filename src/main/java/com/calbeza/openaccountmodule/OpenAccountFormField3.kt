package com.calbeza.openaccountmodule

import com.calbeza.formlib.FormFieldView
import java.util.TimeZone

import android.content.Context

class OpenAccountFormField3(context: Context) : FormFieldView(context) {

    /** The device's time zone id, sent with the form as a hidden value. */
    override val value: String
        get() = TimeZone.getDefault().id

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
