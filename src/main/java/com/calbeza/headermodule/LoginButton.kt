package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.util.ModuleId

/** Header login button whose label text is loaded for the header module. */
class LoginButton(
    context: Context,
    loggedOutViewDelegate: HeaderView2
) : HeaderButtonBase("login", context) {

    /**
     * Holds the header so that label text changes can relayout it.
     */
    override val label: LoginLabel = LoginLabel(context, loggedOutViewDelegate)

    init {
        label.textFormat = standardText
        // Marks the text as loaded and passes it through unchanged.
        label.subscribe("login", ModuleId.HeaderModule) { txt ->
            textLoaded = true
            txt
        }
    }
}
