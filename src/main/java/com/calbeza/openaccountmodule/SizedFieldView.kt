/*
 * Sizes a conditional form field to the viewport, copying width and height from each metrics
 * update that UiState delivers after first attach.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class SizedFieldView(context: Context) : ConditionalFormField(context) {

    override fun onFirstAttach() {
        UiState.registerObserver(this) { applySize(it) }
    }

    private fun applySize(size: ViewportMetrics) {
        width = size.width
        height = size.height
    }
}
