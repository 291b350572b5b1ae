/*
 * Adds focus styling and change forwarding to the text field from OpenAccountTextField3. When
 * editing begins, the underline switches to the active colour. When editing ends, it returns to
 * the inactive colour, and if the field is empty a 0.2-second animation moves the floating label
 * back. Every dispatched text change also passes the input to didChangeSelectionHandler.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.tween

class OpenAccountTextField2(context: Context) : OpenAccountTextField3(context) {

    private var onActivated: ((TextFieldView) -> Unit)? = null
    private var onDeactivated: ((TextFieldView) -> Unit)? = null
    var didChangeSelectionHandler: ((TextFieldView) -> Unit)? = null

    override fun onEditingEnded(textField: TextFieldView) {
        super.onEditingEnded(textField)
        setFieldOpenAccountTextInputsUnderlineColor(getInactiveColor())
        onDeactivated?.invoke(textField)
        // Runs only for an empty or null text with a label present, such as a field the user left
        // blank.
        if (input?.text.isNullOrEmpty() && getLabel() != null) {
            getAnim()?.start() // AnimationGroup.start halts its tweens
            // Over 0.2 seconds, the label font grows from 12 to 15, the label moves from
            // getLabelMinY to getLabelMaxY and its alpha drops from 1.0 to 0.8.
            setAnim(AnimationGroup(
                seconds = 0.2f,
                list = arrayOf(
                    tween({ applyLabelFontSize(it) }, 12.0f, 15.0f),
                    tween({ applyLabelY(it) }, getLabelMinY(), getLabelMaxY()),
                    tween({ applyLabelAlpha(it) }, 1.0f, 0.8f)
                )
            ))
        }
    }

    override fun onEditingBegan(textField: TextFieldView) {
        super.onEditingBegan(textField)
        setFieldOpenAccountTextInputsUnderlineColor(getActiveColor())
        onActivated?.invoke(textField)
    }

    /**
     * Does nothing when there is no input or no handler.
     */
    fun notifySelectionChanged() {
        input?.let { didChangeSelectionHandler?.invoke(it) }
    }

    // Each text change also tells the selection handler (the address search follows the typed text).
    override fun dispatchChange() {
        super.dispatchChange()
        notifySelectionChanged()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Making this object the input's delegate routes the input's editing callbacks to the
        // overrides above.
        input?.let {
            it.delegate = this
            it.textFormat = boldTextFormat
            percentWidth = ScreenMetrics.fullWidthPercent
        }
    }

    /**
     * Builds a new left-aligned sienna TextStyle at the given size on each tween step.
     */
    private fun applyLabelFontSize(value: Float) {
        getLabel()?.textFormat = TextStyle(FontCache.Default(value), ThemePresets.PresetSienna1, Gravity.left)
    }

    private fun applyLabelAlpha(value: Float) {
        getLabel()?.alpha = value
    }

    private fun applyLabelY(value: Float) {
        getLabel()?.y = value
    }
}
