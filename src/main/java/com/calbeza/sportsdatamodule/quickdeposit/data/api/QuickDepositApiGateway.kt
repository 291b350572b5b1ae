/*
 * Contract for a suspending fetch of quick deposit information. It returns either the parsed
 * response or an error message wrapped in ConfigurationResult.
 */
package com.calbeza.sportsdatamodule.quickdeposit.data.api

import payment.QuickDepositInformationRequest
import payment.QuickDepositInformationResponse
import result.ConfigurationResult

interface QuickDepositApiGateway {
    suspend fun fetchQuickDepositInformation(
        model: QuickDepositInformationRequest
    ): ConfigurationResult<QuickDepositInformationResponse>
}
