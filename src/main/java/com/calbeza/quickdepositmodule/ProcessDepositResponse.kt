/*
 * Holds the title, description and code of a processed deposit result, plus optional limit text.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class ProcessDepositResponse(
    var ResultTitle: String = "",
    var ResultDescription: String = "",
    var ResultCode: String = "",
    var IncreaseNetDepositLimitText: String? = null
)
