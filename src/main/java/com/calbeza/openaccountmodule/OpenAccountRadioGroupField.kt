/*
 * Renders one selectable option per child stem of the field's stem and reports the selected
 * option's value as the field value. Every option view is kept in radioLabels. That list is used
 * for exclusive selection, for reading the value and for clearing selections. showError and
 * refresh swap the current error view and call notifyDependantFields, so dependent fields can
 * react to the change.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel2
import com.calbeza.gen6.ui.verticalStack

/**
 * Renders a vertical radio option group and exposes the selected value.
 */
class OpenAccountRadioGroupField(context: Context) : FormFieldView(context) {

    private val radioContainer = LayoutView(context)
    private var radioLabels = mutableListOf<RadioOptionView>()
    private val labelSpacing = 10f
    private var enabledFlag = true

    /**
     * The apply block registers each new option in radioLabels and wires its selection callback.
     * An option created here always takes part in selection and value lookup.
     */
    private fun createRadioLabel(stem: TopicStem): LayoutView {
        return RadioOptionView(context).apply {
            this.stem = stem
            delegateRadioSelected = { selectRadioLabel(it) }
            radioLabels += this
        }
    }

    private fun selectRadioLabel(radioLabel: RadioOptionView) {
        // Only the tapped option ends up selected. Tapping the second of three options sets them
        // to false, true, false.
        radioLabels.forEach { it.isSelected = it == radioLabel }
    }

    override fun refresh() {
        error?.primary?.onLayoutPass()
        error = null
        notifyDependantFields?.invoke()
    }

    override fun onFirstAttach() {

        layout = verticalStack(topMargin = 4f, bottomMargin = OpenAccountView2.baseFontSize)
        percentWidth = ScreenMetrics.fullWidthPercent

        // Options are added before radioContainer, so the label container follows them. A null
        // stem or childList creates no options.
        stem?.childList?.forEach {
            addChild(createRadioLabel(it))
        }

        radioContainer.layout = verticalStack(4f, 8f)

        radioContainer.percentWidth = ScreenMetrics.fullWidthPercent
        addChild(radioContainer)

        val label = StemLabel2(context)

        label.stem = this.stem
        label.textFormat = OpenAccountView2.smallBodyStyle
        label.autosizeToTextHeight = true
        label.autosizeToTextWidth = true
        radioContainer.addChild(label)
    }

    /**
     * Each option gets onLayoutPass before the list is cleared, so a later attach starts with an
     * empty list. The superclass call runs last.
     */
    override fun onStemDetached() {
        radioLabels.forEach { it.onLayoutPass() }
        radioLabels.clear()
        super.onStemDetached()
    }

    override val value: String get() {
        // Takes the first option whose getSelectedValue is not null. When none is selected, the
        // value is "".
        return radioLabels.firstOrNull { it.getSelectedValue() != null }?.getSelectedValue() ?: ""
    }

    /**
     * The previous error view gets onLayoutPass before the new error replaces it. All selections
     * are cleared even when the new error is null.
     */
    override fun showError(error: ValidationError?) {
        this.error?.primary?.onLayoutPass()
        this.error = error
        notifyDependantFields?.invoke()
        error?.primary?.let { addChild(it) }
        radioLabels.forEach { it.clearSelection() }
    }
}
