/*
 * Fixed UTF-8 byte constants that UserBalanceStore combines with the session token into commands.
 */
package com.calbeza.gen6.util

object CommandBytes {
    val sessionTag: ByteArray = "SPTBK".toByteArray(Charsets.UTF_8)
    val balanceCommand: ByteArray = "getBalance".toByteArray(Charsets.UTF_8)
    val refreshCommand: ByteArray = "refresh".toByteArray(Charsets.UTF_8)
}
