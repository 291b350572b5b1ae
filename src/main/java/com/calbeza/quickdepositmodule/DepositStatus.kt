/*
 * Enumerates the four states a quick deposit can be in.
 */
package com.calbeza.quickdepositmodule

internal enum class DepositStatus {

    READY,
    DEPOSIT_COMPLETE,
    CANCELLED,
    CHALLENGE;

}
