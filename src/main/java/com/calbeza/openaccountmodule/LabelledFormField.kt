/*
 * Builds a form field whose label text comes from its stem data and which hides itself when the
 * stem is not enabled or when validation fails. All setup happens in onFirstAttach: it lays out a
 * bold, full-width label, applies the enabled check, runs the validator once, and sets tap
 * handlers on both the label and the field. Each tap calls revalidate, which repeats the same
 * hide-and-notify path.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack

class LabelledFormField(context: Context) : FormFieldView(context) {

    val label = AutosizeTextView(context)

    /**
     * The field always reports an empty string, so it contributes no input value of its own.
     */
    override val value: String
        get() {
            return ""
        }

    override fun onFirstAttach() {
        // With no stem, the method returns before anything is built, so the view gets no label and
        // no tap handlers.
        val mainStem = this.stem ?: return

        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidth
        label.text = mainStem.stemData?.getString(ComponentRegistry.labelKey)
        label.textFormat = labelTextFormat
        label.percentWidth = ScreenMetrics.fullWidth
        label.autosizeToTextHeight = true
        label.tapHandler = { _ -> revalidate() }
        addChild(label)

        // Any value other than "1" hides the field, including a missing key or null stemData.
        if (mainStem.stemData?.getString(ComponentRegistry.enabledKey) != "1") {
            //  field not enabled
            includeInLayout = false
            visible = false
            onInvalidated()
        }

        // Only an invalid result changes anything, so a valid result never makes an already hidden
        // field visible again.
        validate?.invoke { _, valid ->
            if (!valid) {
                includeInLayout = false
                visible = false
                onInvalidated()
                //  notify field ordering that something changed
                notifyDependantFields?.invoke()
            }
        }
        tapHandler = { revalidate() }
    }

    fun revalidate() {
        //  notify validator to re-validate
        validate?.invoke { _, valid ->
            if (!valid) {
                includeInLayout = false
                visible = false
                onInvalidated()
                //  notify field ordering that something changed
                notifyDependantFields?.invoke()
            }
        }
    }

    companion object {
        private val labelTextFormat = TextStyle(
            FontCache.getBold(12f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        /**
         * Gives other code read access to the private label style.
         */
        val defaultTextFormat
            get() = labelTextFormat
    }
}
