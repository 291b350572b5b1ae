/*
 * Computes a fixture's total from its two values: their sum for stat-total, their absolute
 * difference for stat-difference. setSortOrder keeps the type only with a non-empty order, and
 * score updates recompute.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import kotlin.math.abs

class StatTotalDiffHandler: AbstractStatUpdater() {

    private var type: StatType? = null
    private var order: String? = null

    private fun recalculate() {
        val fixture = fixtureRef?.get() ?: return
        // Needs exactly two values, and non-numbers count as 0: ["3","1"] gives 4 as a total or 2
        // as a difference; any other count leaves total unchanged.
        val intValues = fixture.values
            ?.takeIf { it.size == 2 }
            ?.map { it.toDoubleOrNull() ?: 0.0 }
            ?: return

        val a = intValues[0]
        val b = intValues[1]

        fixture.total = when (type) {
            StatType.STAT_DIFF  -> abs(a - b)
            StatType.STAT_TOTAL -> a + b
            else -> null
        }
    }

    override fun setSortOrder(type: StatType, order: String?) {
        if (type == StatType.STAT_TOTAL || type == StatType.STAT_DIFF) {
            if (order!=null && order.isNotEmpty()) {
                this.type = type
                this.order = order
                recalculate()
            }
        }
    }

    override fun onStemUpdated(
        stem: TopicStem,
        updateData: AttributeBlock
    ) {
        if (!updateData.getString(ComponentRegistry.Instance.Score).isNullOrEmpty())
            recalculate()
    }
}
