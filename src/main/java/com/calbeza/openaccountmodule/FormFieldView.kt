/*
 * Base form field view that meets the FormElement contract with do-nothing defaults. Loading field
 * data completes at once, value is always empty, and every callback slot starts null until the
 * form assigns it. Subclasses override what they need, such as clearInput to pass focus on.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormElement
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView

class FormFieldView(context: Context) : ComponentView(context), FormElement {

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (stemPathId: String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
      // Ignores both field-data arguments and calls completeHandler synchronously, so loading
      // never waits on this field.
      completeHandler()
    }

    override var error: ValidationError? = null
    /**
     * validate, blur and change each take a callback that reports errorFound and whether to notify
     * dependent fields.
     */
    override var validate: (((errorFound: Boolean, notifyDependantFields: Boolean) -> Unit) -> Unit)? = null
    override var blur: (((errorFound: Boolean, notifyDependantFields: Boolean) -> Unit) -> Unit)? = null
    override var change: (((errorFound: Boolean, notifyDependantFields: Boolean) -> Unit) -> Unit)? = null
    /**
     * Action hooks stay null until assigned, so callers must use a safe call.
     */
    override var focusNextField: (() -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var submitForm: (() -> Unit)? = null
    override var resetForm: (() -> Unit)? = null

    override var stem: TopicStem? = null
    override fun clearInput() { /* default noop */ }
    override fun resetState() { /* default noop */ }
    override fun showError(error: ValidationError?) { /* default noop */ }

    override val value: String get() {
        // Always empty, so this field adds no value to the form.
        return ""
    }

    override fun enableInput() {
    }

    override fun refresh() {
    }

    override fun onStemDetached() {
        // Re-lays out children when the stem detaches.
        layoutChildren()
    }

    override fun refreshStyle() {
    }

}
