/*
 * Data model holding a deposit id string, defaulting to "-1" when not supplied.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class AsyncPaymentToken(var DepositId: String = "-1")
