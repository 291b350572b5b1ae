/*
 * Mutable settings for one validation set: its ValidationErrorType, a message attribute, an
 * optional regex and duplicateFieldEntryIds.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class PasswordValidationSetConfig(
    var validationType: ValidationErrorType,
    var messageAttribute: String,
    var regex: RegularExpression?,
    var duplicateFieldEntryIds: MutableList<String>
)
