/*
 * Pairs a validator style key with the function that runs that validator.
 */
package com.calbeza.formlib

import android.content.Context

data class ValidatorFuncWrapper(
    val validatorStyle: String,
    val validatorFunc: (Context, ValidatorFuncParams) -> Unit,
)
