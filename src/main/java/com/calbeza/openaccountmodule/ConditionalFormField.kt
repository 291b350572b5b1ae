package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.ComponentRegistry

/**
 * Extends PickerFormField. Hidden and left out of layout when the stem's condition value is "1";
 * shown again once field data is loaded.
 */
class ConditionalFormField(context: Context) : PickerFormField(context) {
    override fun onFirstAttach() {
        super.onFirstAttach()
        val v = stem?.stemData?.getString(ComponentRegistry.CONDITION_VALUE)
        // Only an exact "1" hides the field; a null or any other value leaves it shown.
        if (v == "1") {
            this.visible = false
            this.includeInLayout = false
            this.onInvalidated()
        }
    }

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (key: String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        // Every load shows the field again, whatever fieldData holds, even null.
        this.visible = true;
        this.includeInLayout = true;
        this.onInvalidated()
        completeHandler()
    }
}
