package com.calbeza.formlib

import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

/**
 * Container for form fields.
 * Shows and clears the validation error of its fields.
 */
interface FormFieldGroup : LayoutNode, StemObserver {
    var error: ValidationError?
    var switchFieldGroup: ((old: TopicStem?, new: TopicStem?) -> Unit)?
    /** Notifies dependant fields to update */
    var notifyDependantFields: (() -> Unit)?

    var enableProcessing: (() -> Unit)?
    var disableProcessing: (() -> Unit)?

    fun onFocusNext() { }

    /** Clears the current error, then shows [error] if it has a view */
    fun showError(error: ValidationError?) {
        // Clearing first means at most one error is held. A null error, or one without a primary
        // value, leaves the group cleared.
        resetValidation()
        error?.primary?.let {
            this.error = error
            addChild(it)
        }
    }

    fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (id: String) -> FieldDataReadOnly) { }

    /**
     * Refreshes the old error view's visibility before the reference is dropped. Does nothing when
     * no error is held.
     */
    fun resetValidation() {
        error?.primary?.let { removeSubview(it) }
        error = null
    }

    override fun onReset() {
        layoutChildren()
    }
}
