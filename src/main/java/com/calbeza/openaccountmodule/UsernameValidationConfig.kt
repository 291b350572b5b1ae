/*
 * A data model pairing a word pattern with a valid-characters pattern.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class UsernameValidationConfig(
    var wordRegex: RegularExpression,
    var validCharactersRegex: RegularExpression
)
