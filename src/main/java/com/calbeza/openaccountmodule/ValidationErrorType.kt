/*
 * The validation error kinds, with integer codes 0 to 3 following declaration order.
 */
package com.calbeza.openaccountmodule

enum class ValidationErrorType (val value: Int) {
    REGEX(0),
    DUPLICATE_FIELD_ENTRY(1),
    INVALID_WORDS(2),
    UNKNOWN(3)
}
