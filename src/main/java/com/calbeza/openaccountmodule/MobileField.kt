package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView

/**
 * A form field that stays out of layout, reports "Mobile" as its value and passes
 * focus on to the next field.
 */
class MobileField(context: Context) : FormFieldView(context) {

    override fun onFirstAttach() {
        // Takes no space in layout.
        includeInLayout = false
    }

    fun advanceFocus() {
        focusNextField?.invoke()
    }

    /**
     * Fixed, whatever the field shows.
     */
    override val value: String = "Mobile"
}
