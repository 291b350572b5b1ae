/*
 * An invisible field, excluded from layout on first attach, whose value reads the current user's
 * username from GlobalState on every access.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.GlobalState

class HiddenNameField(context: Context)       : FormFieldView(context) {

    override fun onFirstAttach() {
        includeInLayout = false
    }


    override val value : String
        get() = GlobalState.user.username

}
