/*
 * Builds a full-width button, 24 units tall, with a centred label whose text comes from the stem
 * data. Tapping it invokes the form's submitForm callback, which does nothing until the owner
 * assigns it.
 */
package com.calbeza.formlib

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas

class SubmitButtonField(context: Context, ) : FormFieldView(context) {

    override fun onFirstAttach() {
        markTransparent()
        height = 24f
        percentWidth = ScreenMetrics.fullWidth
        val label = AutosizeTextView(context).apply {
            textFormat = TextStyles.boldCenterSecondaryStyle
            // With no stem, or no entry under the text key, the label receives null text.
            text = stem?.stemData?.getString(ComponentRegistry.textKey())
            height = this@SubmitButtonField.height
            percentWidth = ScreenMetrics.fullWidth
            this@SubmitButtonField.addChild(this)
        }
        // The handler is installed here, so the button responds to taps only after its first
        // attach.
        tapHandler = { submitForm?.invoke() }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetMoss2, 2f)
    }
}
