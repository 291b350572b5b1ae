package com.calbeza.formlib

import android.content.Context

/**
 * This is a public facing registry of Form Library validators. This allows for the mapping of
 * string identifiers to validation functions. To register a validator, a string identifier, ie
 * A2 must be associated with a function that implements the required signature AND reports its
 * validation status through [ValidatorFuncParams.completeHandler].
 *
 * To register you must simply call the following function before any form using the validator
 * is created.
 *
 * ```
 * FormValidatorRegistry.registerValidators(mutableMapOf("A2" to ::func))
 * ```
 */
object FormValidatorRegistry {

    /**
     * Built-in keys; registering the same key replaces the built-in.
     */
    private val validators: MutableMap<String, (Context, ValidatorFuncParams) -> (Unit)> = mutableMapOf(
        "vfr" to ::RequiredFieldValidator,
        "ops" to ::EmailValidator,
        "vgr" to ::GroupRequiredFieldValidator,
        "vcl" to ::CharacterLengthValidator,
    )

    // todo: exclusive access
    fun getValidators() = validators
    /**
     * Later entries overwrite earlier ones with the same key.
     */
    fun registerValidators(styles: Map<String, (Context, ValidatorFuncParams) -> (Unit)>) = validators.putAll(styles)
}
