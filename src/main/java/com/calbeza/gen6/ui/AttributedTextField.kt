/*
 * Renders the view's text as a styled span string and keeps it in step with translated values.
 * When textChanged is set, the next layout pass rebuilds label.text from getAttributes before the
 * superclass layout runs. subscribe registers this view with the module's translation store under
 * a key and a transform, and onValueChanged puts delivered values into text.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.gen6.util.TranslationObserver

open class AttributedTextField(context: Context) : SingleLineTextView(context), TranslationObserver {
    override fun onLayoutChildren() {
        // validateSize is copied before textChanged is cleared, so the superclass layout pass
        // still sees whether the text changed this pass.
        validateSize = textChanged
        if (textChanged) {
            textChanged = false
            label.text = getAttributes()
        }
        super.onLayoutChildren()
    }

    override fun onValueChanged(newValue: String) {
        text = newValue
    }

    /**
     * With no textFormat the text comes back unstyled, and a null text becomes an empty builder,
     * so spans over 0 until length cover nothing.
     */
    open fun getAttributes(): SpannableStringBuilder {
        val textFormat = textFormat 
        if(textFormat == null) {
            return SpannableStringBuilder(this.text ?: "")
        }
        else {
            val paragraphStyle = MutableParagraphStyle(
                textFormat.lineSpacing,
                textFormat.alignment,
                textFormat.lineBreakMode
            )

            val attrs = SpannableStringBuilder(this.text ?: "")
            // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start takes on these spans but
            // text appended at the end does not.
            attrs.setSpan(textFormat.font, 0, attrs.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            attrs.setSpan(textFormat.color, 0, attrs.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            attrs.setSpan(paragraphStyle, 0, attrs.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            return attrs
        }
    }

    override fun subscribe(
        key: String,
        moduleName: ModuleId,
        transformBy: (String) -> String
    ) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(
            key = key,
            observer = this,
            transform = transformBy
        )
    }

    override fun unsubscribe(key: String, moduleName: ModuleId) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(
            key = key,
            observer = this
        )
    }
}
