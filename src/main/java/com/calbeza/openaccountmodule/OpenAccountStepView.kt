package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.layoutVerticalSpaced

open class OpenAccountStepView(context: Context) : PickerFormField(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()

        layout = layoutVerticalSpaced(top = 3f, right = OpenAccountView2.baseFontSize, bottom = 5f)
    }

    /**
     * Final, so subclasses can't drop the dependent-field notification after a selection is
     * cleared.
     */
    final override fun onSelectionCleared() {
        super.onSelectionCleared()
        notifyDependantFields?.invoke()
    }
}
