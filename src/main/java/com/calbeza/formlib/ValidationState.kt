/*
 * Two-state outcome of a field check: Valid or Invalid.
 */
package com.calbeza.formlib

enum class ValidationState {
    Valid,
    Invalid,
}
