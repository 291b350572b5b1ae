/*
 * Renders an address as a read-only vertical stack of one or two single-line text rows, taking
 * each row's text from the attached stem's data when the view first attaches. Its value is always
 * empty, so it adds no data to the form it sits in.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack

class AddressSummaryField(context: Context) : FormFieldView(context) {

    override val value: String get() = ""

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullPercent()
        layout = verticalStack(
            5f,
            verticalMargin = OpenAccountView2.baseFontSize
        )
        
        // The first row is always added, even when the stem or its line-one entry is missing, in
        // which case its text is set to null.
        val lineOne = SingleLineTextView(context).apply {
            percentWidth = ScreenMetrics.fullPercent()
            textFormat = TEXT_FORMAT
            autosizeToTextHeight = true
            text = this@AddressSummaryField.stem?.stemData?.getString(ComponentRegistry.lineOneKey)
        }
        
        addChild(lineOne)

        val lineTwoText = stem?.stemData?.getString(ComponentRegistry.lineTwoKey) ?: ""

        // The second row is created only when the line-two text is non-empty, so a single-line
        // address produces just one row and no blank gap in the stack.
        if (lineTwoText.isNotEmpty()) {
            val lineTwo = SingleLineTextView(context).apply {
                percentWidth = ScreenMetrics.fullPercent()
                textFormat = TEXT_FORMAT
                autosizeToTextHeight = true
                text = this@AddressSummaryField.stem?.stemData?.getString(ComponentRegistry.lineTwoKey)
            }
            addChild(lineTwo)
        }
    }
    
    companion object {
        val defaultTextFormat: TextStyle
            get() = TEXT_FORMAT
            
        private val TEXT_FORMAT = TextStyle(
            FontCache.Default(12f),
            ThemePresets.PresetPlum0,
            Gravity.left
        )
    }
}
