/*
 * Sets a fixture's total to the sum of its hyphen-separated score, for the special TotalGoals
 * order and whenever an update carries a score.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class TotalGoalsHandler: AbstractStatUpdater() {

    private fun recalculate() {
        val fixture = fixtureRef?.get() ?: return
        val stemData = fixture.stem.stemData
        val score = stemData.getString(ComponentRegistry.Instance.Score)
        // A missing or empty score, or a non-null score override, clears total; non-numeric parts
        // add 0, e.g. "2-1" gives 3.0.
        if (
            !score.isNullOrEmpty() &&
            stemData.getString(ComponentRegistry.Instance.ScoreOverride) == null
        )
            fixture.total = score
                .split("-")
                .sumOf { it.toDoubleOrNull() ?: 0.0 }
        else
            fixture.total = null
    }

    override fun setSortOrder(type: StatType, order: String?) {
        if (type==StatType.SPECIAL && order=="TotalGoals")
            recalculate()
    }

    override fun onStemUpdated(
        stem: TopicStem,
        updateData: AttributeBlock
    ) {
        if (!updateData.getString(ComponentRegistry.Instance.Score).isNullOrEmpty())
            recalculate()
    }

}
