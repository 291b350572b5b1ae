/*
 * A Validatable is Invalidated while queued and Validating during validate.
 */
package com.calbeza.gen6.validation

enum class ValidationState {
    Normal,
    Invalidated,
    Validating;
}
