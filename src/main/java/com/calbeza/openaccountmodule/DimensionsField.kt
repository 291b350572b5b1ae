/*
 * A form field kept out of layout whose value is a "widthxheight" string of Ints, both starting at
 * 0 and updated by an observer registered with UiState. clearInput only invokes focusNextField
 * when it is set.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.ui.UiState

class DimensionsField(context: Context) : FormFieldView(context) {
    override fun clearInput() {
        focusNextField?.invoke()
    }

    override fun onFirstAttach() {
        // Initial setup
        includeInLayout = false
    }

    /**
     * Each read registers a new observer before formatting w and h.
     */
    override val value: String get() {
        // Local values that we can update from inside the lambda
        var w: Int? = 0
        var h: Int? = 0
        UiState.registerObserver { metrix ->
            w = metrix.width.toInt()
            h = metrix.height.toInt()
        }
        
        return "${w}x${h}"
    }

    companion object {
        const val ZERO_INT = 0
    }
}
