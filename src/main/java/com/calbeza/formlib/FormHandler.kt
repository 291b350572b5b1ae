/*
 * Handles a finished form's result, and submits exported field data with a server validation error
 * callback.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.TopicStem

interface FormHandler {
    fun handleFormResult(stem: TopicStem?, formData: List<FieldDataReadOnly>?, form: Form?)
    fun submitForm(form: Form?, exportedData: List<FieldDataReadOnly>, handleServerValidationError: (TopicStem) -> Unit)
}
