/*
 * Holds one sort-order message. sortOrderType maps the private orderType name through
 * StatTypeMapping and falls back to COMPETITION when no type is mapped for that name.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class SortOrderMessage (
        val classification: Int = 0,
        private val orderType: String?,
        val orderName: String?,

        val order: String?,
        val marketgroup: String?,
        val market: Int?,
        val participant: Int?,
        val handicap: Boolean?,
        val ascending: Boolean?
) {
    val sortOrderType : StatType get() {
        return StatTypeMapping.typesByName[orderType] ?: StatType.COMPETITION
    }
}
