/*
 * Carries the open-account validation settings: password rule groups, username rules, postcode and
 * address patterns, uniqueness ids and a PO box blacklist.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class OpenAccountConfig(
    val passwordValidationConfig: List<PasswordValidationGroupConfig>,
    val termsMinimumAge: String,
    val usernameValidationConfig: UsernameValidationConfig,
    val postcodeRegex: String,
    val addressUniquenessIds: List<String>,
    val addressValidationConfig: Map<String, RegularExpression>,
    val poBoxBlackList: List<String>
)
