/*
 * The password requirement kinds, declared in order from NotApplicable to Symbols.
 */
package com.calbeza.openaccountmodule

enum class PasswordRequirement {
    NotApplicable,
    Length,
    PersonalDetails,
    RestrictedValues,
    AtLeastThree,
    Uppercase,
    Lowercase,
    Numbers,
    Symbols
}
