/*
 * Top-level deposit reply; the nested processing result has no default and must always be passed
 * explicitly.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class Response (
    var ResultCode:String = "",
    var ContextID:String = "",
    var AsyncPaymentToken: AsyncPaymentToken? = AsyncPaymentToken(),
    var ProcessDepositResponse: ProcessDepositResponse?
)
