/*
 * Tracks whether one password requirement, and its group, currently passes.
 */
package com.calbeza.openaccountmodule

class PasswordValidationState(
    val passwordItem: PasswordRequirement?,
    val name: String,
    var valid: Boolean = false,
    var groupValid: Boolean = false,
)
