package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

/**
 * Form row ("sms") holding a label from its stem; a tap validates the form and submits it once it
 * is valid and complete. Its width follows the viewport.
 */
class StateFieldView(context: Context) : FormFieldView(context) {

    override fun onFirstAttach() {
        markTransparent()
        height = 64f
        percentWidth = ScreenMetrics.fullPercent()
        val label = HeaderLabelView(context)
        label.stem = stem
        label.tapHandler = { tap -> runValidateThenSubmitCallback(this, tap) }
        addChild(label)
        UiState.registerObserver(this) { metrics -> layoutStateRowSizeCallback(this, metrics) }
    }

    override val value: String
        get() = stem?.stemData?.getString(ComponentRegistry.valueKey()) ?: ""

    companion object {
        /** Runs [then] only when the form is both valid and complete. */
        @JvmStatic
        fun invokeIfTrueCallback(then: () -> Unit, isValid: Boolean, isComplete: Boolean) {
            if (isValid && isComplete) then()
        }

        @JvmStatic
        fun runValidateThenSubmitCallback(view: StateFieldView, tap: Tap) {
            view.validate?.invoke { isValid, isComplete -> invokeIfTrueCallback({ view.submitForm?.invoke() }, isValid, isComplete) }
        }

        @JvmStatic
        fun layoutStateRowSizeCallback(view: StateFieldView, metrics: ViewportMetrics) {
            view.width = metrics.width
        }

        /** Keeps the typed text as the stem's value. */
        @JvmStatic
        fun onTextChanged(stem: TopicStem, text: String) {
            stem.stemData.putString(ComponentRegistry.valueKey(), text)
        }
    }
}
