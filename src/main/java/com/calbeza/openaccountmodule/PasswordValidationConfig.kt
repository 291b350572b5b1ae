/*
 * Immutable password rule settings: a minRequired count, flags for which character classes to
 * check, allowed symbols, invalid words, a dynamic hint flag and a duplicate-entry check.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class PasswordValidationConfig(
    val minRequired: Int,
    val checkUppercase: Boolean,
    val checkLowercase: Boolean,
    val checkNumbers: Boolean,
    val validSymbols: String,
    val invalidWords: String,
    val dynamicHint: Boolean,
    val checkDuplicateFieldEntries: Boolean
)
