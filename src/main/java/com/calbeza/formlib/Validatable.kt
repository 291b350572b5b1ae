/*
 * Contract for an element that checks validity, finds validator styles, shows or clears errors and
 * lists handlers per trigger.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry

interface Validatable {
    fun isValid(): Boolean
    fun findValidatorStyle(validatorStyle: String): AttributeBlock?
    fun displayError(error: ValidationError?)
    fun clearError()
    fun getHandlers(trigger: ComponentRegistry): List<ValidatorFuncWrapper>?
}
