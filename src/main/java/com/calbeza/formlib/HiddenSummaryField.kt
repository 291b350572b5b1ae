/*
 * A field excluded from layout whose value is the clock's effective end time value as text, or an
 * empty string when none is set.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.GlobalState

class HiddenSummaryField(context: Context)    : FormFieldView(context) {

    override fun onFirstAttach() {
        includeInLayout = false
    }

    override val value : String
        get() = GlobalState.clock.getEffectiveEndTime()?.time?.toString() ?: ""

}
