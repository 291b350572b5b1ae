package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

open class GeneralErrorView(context: Context) : SimpleView(context) {

    /**
     * Final, so subclasses keep this text key, autosizing and bold left style.
     */
    final override fun onFirstAttach() {
        super.onFirstAttach()
        setText("GeneralError", ModuleId.FormLib)
        setAutosizeToTextWidth(true)
        setAutosizeToTextHeight(true)
        setTextFormat(TextStyles.boldLeftStyle)
    }
}
