/*
 * Lists deposit actions; DEPOSIT is the only one defined.
 */
package com.calbeza.quickdepositmodule

internal enum class DepositAction {

    DEPOSIT;

}
