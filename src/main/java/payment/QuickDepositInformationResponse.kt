/*
 * Quick deposit reply in which every field is nullable, including the embedded user data results.
 */
package payment

import app.userdata.UserDataResultsEntity

data class QuickDepositInformationResponse(
    val quickDepositMode: Int?,
    val quickDepositEnabled: Boolean?,
    val paymentMethodID: Int?,
    val hasPendingWithdrawals: Boolean?,
    val success: Boolean?,
    val userDataResults: UserDataResultsEntity?
)
