/*
 * Carries a quick deposit reply in which every field is nullable, so readers must handle absent
 * values; card permissions arrive as strings.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class QuickDepositMembersPayload(
    val message: String?,
    val page: String?,
    val url: String?,
    val callback: String?,
    val cardSchemes: String?,
    val allowCreditCards: String?,
    val allowPrePaidCards: String?,
    val success: Boolean?
)
