/*
 * A text field that fits its height to its text, with a centred, word-wrapped style, and shows the
 * new-passcode instruction when first attached.
 */
package com.calbeza.loginmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

/**
 * The instruction line of the passcode setup; [showMessage] swaps in another translated text.
 */
class MessageView(context: Context) : AttributedTextField(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(15f), ThemePresets.PresetCobalt0, Gravity.center, LineBreakMode.byWordWrapping)
        // The style and autosizing are set before this call, so the first message is shown with
        // them.
        showMessage(ENTER_PASSCODE_KEY)
    }

    fun showMessage(key: String) {
        // The key is passed with the login module's id.
        unsubscribe(key, ModuleId.LoginModule)
    }

    companion object {
        private const val ENTER_PASSCODE_KEY = "pleaseenteranew4digitpasscode"
    }
}
