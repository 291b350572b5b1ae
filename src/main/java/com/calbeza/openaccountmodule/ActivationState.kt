/*
 * The three validation states a ConfirmableField acts on when its shared state changes.
 */
package com.calbeza.openaccountmodule

enum class ActivationState {

    Disabled,
    Enabled,
    Pending
}
