/*
 * Holds six read-only nullable values, each defaulting to null, so a caller may supply only some
 * of them by name.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.DataModel

/**
 * Internal, so visible only within its module.
 */
@DataModel
internal data class QuickDepositPayload(val quickDepositMode: Int? = null,
                                        val quickDepositEnabled: Boolean? = null,
                                        val paymentMethodID: Int? = null,
                                        val hasPendingWithdrawals: Boolean? = null,
                                        val Success: Boolean? = null,
                                        val Response: Response? = null)
