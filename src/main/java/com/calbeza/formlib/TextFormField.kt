/*
 * A text field view that leaves itself out of layout on first attach. Its value comes from the
 * stem's initial value, or is an empty string when that is missing.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry

class TextFormField(context: Context) : FormFieldView(context) {

    fun onFocusNext() {
        focusNextField?.invoke()
    }

    override fun onFirstAttach() {
        includeInLayout = false
    }

    override val value: String get() = stem?.stemData?.getString(ComponentRegistry.INIT_VALUE) ?: ""
}
