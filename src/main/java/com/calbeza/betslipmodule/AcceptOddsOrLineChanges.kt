/*
 * Holds one optional string, aaloc; toString prints null when it is absent.
 */
package com.calbeza.betslipmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class AcceptOddsOrLineChanges(
    val aaloc: String? = null
) {
    override fun toString() = "AcceptOddsOrLineChanges(aaloc=${aaloc ?: "null"})"
}
