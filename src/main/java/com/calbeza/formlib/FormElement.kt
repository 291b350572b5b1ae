/*
 * Defines what every form field provides: a string value and an optional validation error, plus
 * nullable callback properties that an owner assigns so a field can trigger form-wide actions such
 * as submitting, resetting or moving focus.
 */
package com.calbeza.formlib

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

interface FormElement : LayoutNode, StemObserver {

    var error: ValidationError?
    val value : String

    /**
     * Each callback stays null until assigned, so fields here call them through ?.invoke() and do
     * nothing while unset.
     */
    var resetForm           : (() -> Unit)?
    var submitForm          : (() -> Unit)?
    var validate            : (((Boolean, Boolean) -> Unit) -> Unit)?
    var blur                : (((Boolean, Boolean) -> Unit) -> Unit)?
    var change              : (((Boolean, Boolean) -> Unit) -> Unit)?
    var disableProcessing   : (() -> Unit)?
    var enableProcessing    : (() -> Unit)?
    var focusNextField      : (() -> Unit)?
    var notifyDependantFields : (() -> Unit)?

    fun loadFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly, completeHandler: () -> Unit)

    fun showError(error: ValidationError?)
    fun clearInput()

    fun resetState()
    fun enableInput()

    override fun onStemDetached()

    fun refresh()
    fun refreshStyle()
}
