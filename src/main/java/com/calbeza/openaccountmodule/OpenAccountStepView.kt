/*
 * Arranges a picker field's options in a vertical stack spaced by the base font size, and tells
 * dependent fields when the selection is cleared.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.verticalStack

open class OpenAccountStepView(context: Context) : PickerFormField(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()

        layout = verticalStack(topMargin = 3f, verticalMargin = OpenAccountView2.baseFontSize, bottomMargin = 5f)
    }

    /**
     * Declared final so that subclasses cannot drop this notification.
     */
    final override fun onSelectionCleared() {
        super.onSelectionCleared()
        notifyDependantFields?.invoke()
    }
}
