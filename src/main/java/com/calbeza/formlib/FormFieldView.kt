/*
 * Base form field that implements FormElement and StemObserver with empty or no-op members, so
 * subclasses override only what they need. Callers install the trigger callbacks and form-level
 * actions as nullable function properties. The only built-in behavior is error display: showError
 * stores the error and adds its primary view as a child, and refresh runs a layout pass on that
 * view and then drops the stored error.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

open class FormFieldView(context: Context) : LayoutView(context), FormElement, StemObserver {
    override var stem: TopicStem? = null
    override var error: ValidationError? = null

    /**
     * Each trigger callback is given a handler to call back with two flags, handled and
     * shouldContinue.
     */
    override var validate: ((handler: (handled: Boolean, shouldContinue: Boolean) -> Unit) -> Unit)? = null
    override var blur: ((handler: (handled: Boolean, shouldContinue: Boolean) -> Unit) -> Unit)? = null
    override var change: ((handler: (handled: Boolean, shouldContinue: Boolean) -> Unit) -> Unit)? = null

    override var enableProcessing:(() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var submitForm: (() -> Unit)? = null
    override var resetForm: (() -> Unit)? = null
    override var focusNextField: (() -> Unit)? = null


    override fun resetState() {
    }

    override fun onStemRemoved(stem: TopicStem) {

    }

    override fun loadFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly, completeHandler: () -> Unit) {

    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {

    }

    /**
     * Always empty here; a subclass supplies the field's real input value.
     */
    override val value: String get() {
        return ""
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
    }

    override fun clearInput(){
    }

    override fun enableInput() {

    }

    override fun showError(error: ValidationError?) {
        this.error = error
        // A null error, or one with no primary view, is still stored but adds no child and skips
        // invalidation.
        error?.primary?.let {
            addChild(it)
            onInvalidated()
        }
    }

    override fun refresh() {
        // Runs the layout pass before clearing the error, because the primary view is only
        // reachable through the error.
        error?.primary?.onLayoutPass()
        error = null
    }

    override fun refreshStyle() {

    }

    override fun onStemDetached() {
        layoutChildren()
        onLayoutPass()
    }
}
