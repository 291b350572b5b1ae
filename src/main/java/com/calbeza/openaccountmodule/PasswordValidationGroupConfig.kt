/*
 * Mutable pairing of a requiredScore with a list of password validation sets.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class PasswordValidationGroupConfig(
    var requiredScore: Int,
    var validationSets: MutableList<PasswordValidationSetConfig>
)
