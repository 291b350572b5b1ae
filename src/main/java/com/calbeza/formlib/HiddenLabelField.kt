/*
 * A field removed from layout on first attach, whose value reads GlobalState.label afresh on each
 * access.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.GlobalState

class HiddenLabelField(context: Context)       : FormFieldView(context) {

    override fun onFirstAttach() {
        includeInLayout = false
    }

    override val value : String
        get() = GlobalState.label
}
