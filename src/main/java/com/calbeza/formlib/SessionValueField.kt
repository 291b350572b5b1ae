/*
 * A form field, excluded from layout on first attach, whose value is the current session id, or an
 * empty string when none is set.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.GlobalState

class SessionValueField(context: Context) : FormFieldView(context){

    override fun onFirstAttach() {
        includeInLayout = false
    }

    override val value: String get() {
        return GlobalState.sessionId ?: ""
    }
}
