package com.calbeza.sportsdatamodule.quickdeposit.data.api

import payment.QuickDepositInformationRequest
import response.QuickDepositInformation
import result.ConfigurationResult

interface QuickDepositApiGateway {
    suspend fun fetchQuickDepositInformation(
        model: QuickDepositInformationRequest
    ): ConfigurationResult<QuickDepositInformation>
}
