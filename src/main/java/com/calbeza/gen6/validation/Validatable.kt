/*
 * An object that ValidationManager validates, lowest nest level first, while its state is not
 * Normal.
 */
package com.calbeza.gen6.validation

interface Validatable : NestLeveler {
    var validationState: ValidationState
    fun validate()
}
