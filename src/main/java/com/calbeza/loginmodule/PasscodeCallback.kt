/*
 * Declares two argument-less hooks, one for success and one for failure.
 */
package com.calbeza.loginmodule

interface PasscodeCallback {
    fun onSuccess()
    fun onFailure()
}
