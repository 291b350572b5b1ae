/*
 * Provides a password form field made of an input, a marker view placed just under it, and an
 * error panel that joins the layout only while an error is shown. Leaving the input hides the
 * marker and runs the blur callback, and that callback's completion triggers validation. A
 * validation result arrives through showError, which clears the previous error before showing the
 * new one. Stem updates to the criteria, hint or label attributes flag the data as changed and
 * request a new layout.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ValidationError
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.data.ComponentRegistry

class PasswordField(context: Context): FormFieldView(context) {
    val passwordInput = AccountTextField(context)
    val nib = OpenAccountArrowView(context)
    private val errorPanel = LayoutView(context)

    var dataChanged = true

    override fun clearInput() {
        passwordInput.input.text = ""
    }

    override fun refresh() {
        super.refresh()
            // super.refresh takes the error view off; the panel is also taken out of layout.
            errorPanel.includeInLayout = false
            onInvalidated()
    }

    override fun onFirstAttach() {
        // The after-layout callback places the marker below the input each time the stack is laid
        // out, so the marker follows the input's height.
        layout = withAfterCallback(verticalStack(verticalMargin = OpenAccountView2.baseFontSize, bottomMargin = 10f)) { alignNibBelow() }
        percentWidth = ScreenMetrics.fullWidth()
        clipsToBounds = false

        passwordInput.nib = nib
        // On each text change, an input that is not focused has its underline set back to
        // activeColour.
        passwordInput.changeHandler = {
            resetUnderlineIfUnfocused(passwordInput.input.hasFocus, false)
        }
        passwordInput.blurHandler = {
            onBlur()
        }
        passwordInput.stem = stem
        passwordInput.percentWidth = ScreenMetrics.fullWidth()
        addChild(passwordInput)

        nib.color = passwordInput.activeColour
        nib.x = OpenAccountView2.baseFontSize + 8f
        addChild(nib)

        errorPanel.percentWidth = ScreenMetrics.fullWidth()
        errorPanel.layout = verticalStack(topMargin = 19f)
        // Kept out of layout until showError adds content to it.
        errorPanel.includeInLayout = false
        addChild(errorPanel)
    }

    private fun notifyValidate() { validate?.invoke { _, _ -> } }
    private fun alignNibBelow() { nib.y = passwordInput.height + passwordInput.y }
    /**
     * Only focus matters here. Losing focus always paints the underline in activeColour.
     */
    private fun resetUnderlineIfUnfocused(focused: Boolean, refreshNeeded: Boolean) {
        if (!focused) {
            passwordInput.setUnderlineColor(passwordInput.activeColour)
        }
    }

    private fun onBlur() {
        nib.visible = false
        // Validation runs only when the blur callback invokes its completion, and a null blur
        // callback skips validation.
        blur?.invoke { _, _ -> notifyValidate() }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val attribs = arrayOf(ComponentRegistry.criteriaAttribute(), ComponentRegistry.hintAttribute(), ComponentRegistry.labelAttribute())
        attribs.forEach {
            if (it in updateData.attributes) {
                dataChanged = true
                markLayoutPending()
                // Returns on the first match, so several changed attributes still mark the layout
                // pending only once.
                return
            }
        }
    }

    /**
     * Null input text reads as an empty string.
     */
    override val value: String get() = passwordInput.input.text ?: ""

    override fun showError(error: ValidationError?) {
        // A leave of the field checks it twice (blur, then validate), so the error shown before is taken off first.
        refresh()
        this.error = error

        // A null error, or one with no primaryValue, is only stored once the old one is off. A PasswordPopunder is added
        // directly without recolouring anything.
        when (val child = error?.primary) {
            is CriteriaListView -> {
                // A CriteriaListView is added to the field itself rather than to the error panel,
                // and the label and underline keep their colours.
                addChild(child)
            }
            else -> {
                error?.let {
                    val co = it.primary
                    if (co != null) {
                        // Any other non-null primary goes into the error panel, and the label text
                        // and underline switch to invalidColour. The label keeps its font and
                        // alignment, and it is only recoloured when it already has a textFormat.
                        errorPanel.includeInLayout = true
                        errorPanel.addChild(co)
                        onInvalidated()
                        passwordInput.label.let {
                            val format = it.textFormat
                            if (format != null) {
                                val style = TextStyle(font = format.font, color = passwordInput.invalidColour, alignment = format.alignment)
                                it.textFormat = style
                            }
                        }
                        passwordInput.setUnderlineColor(passwordInput.invalidColour)
                    }
                }
            }
        }
    }
}
