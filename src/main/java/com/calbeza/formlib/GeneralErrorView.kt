/*
 * Shows a translated general error message in bold left-aligned text that sizes itself to that
 * text, set up once when the view is first attached.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations

open class GeneralErrorView(context: Context) : SimpleView(context) {

    /**
     * Marked final so that subclasses cannot replace this setup.
     */
    final override fun onFirstAttach() {
        super.onFirstAttach()
        text = ModuleTranslations.getOrCreate(ModuleId.FormLib).getTranslation("GeneralError")
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        textFormat = TextStyles.boldLeftStyle
    }
}
