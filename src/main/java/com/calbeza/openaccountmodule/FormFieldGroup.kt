/*
 * Stacks form fields vertically and stores itself in the companion on first attach, so other code
 * reaches the most recently attached group. Terms checkbox fields report their error state under
 * their field key, and isValid is true only when no recorded key is marked errored. Loading field
 * data runs validate and calls completeHandler once validate reports back, whatever the result.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStackEqual

class FormFieldGroup(context: Context) : FormFieldView(context) {

    companion object {

        var instance: FormFieldGroup? = null

    }

    private val fieldErrors : MutableMap<String, Boolean> = mutableMapOf()

    override val value: String
        get() = ""

    override fun onFirstAttach() {
        instance = this

        layout = verticalStackEqual(
            bottomMargin = OpenAccountView2.baseFontSize
        )

        percentWidth = ScreenMetrics.fullWidth()


    }

    fun focusNext() {
        focusNextField?.invoke()
    }

    override fun showError(error: ValidationError?) {
        super.showError(error)
    }

    fun isValid() : Boolean {

        // An empty map counts as valid.
        for (error in fieldErrors.entries) {
            if (error.value) {
                return false
            }
        }

        return true
    }

    fun setFieldError(field: TermsCheckboxField, isErrored: Boolean) {
        // Fields without a key are skipped, and a later report for the same key overwrites the
        // earlier one.
        val fieldKey = field.stem?.stemData?.getString(ComponentRegistry.fieldKey) ?: return

        fieldErrors[fieldKey] = isErrored
    }

    override fun loadFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly, completeHandler: () -> Unit) {

        // If validate is null, completeHandler is never called.
        validate?.invoke { _, _ -> completeHandler() }
    }

}
