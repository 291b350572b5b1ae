/*
 * Sets a fixture's total to the games played when a SPECIAL sort order named GamesPlayed arrives:
 * the sum of both numbers in every comma-separated score pair.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.ComponentRegistry

class GamesPlayedStats : AbstractStatUpdater() {
    private fun updateGamesPlayed () {
        val fixture = fixtureRef?.get() ?: return

        val noTennis = fixture.stem.stemData.getString(ComponentRegistry.STEM_DATA_FIXTURE_STATE) == "2"
        // State "2" returns early and leaves fixture.total untouched.
        if (noTennis) { return  }

        // Every "a-b" pair of the list is added to the total
        val parts = (fixture.stem.stemData.getString(ComponentRegistry.STEM_DATA_SCORES) ?: "").split(",")
        // Stays null if no pair splits into exactly two parts (for example, empty scores), so the
        // total is cleared rather than set to 0.
        var count: Double? = null
        for (p in parts) {
            val items = p.split("-")
            if (items.size == 2) {
                // Unparsable halves count as 0: "6-4,3-x" gives 13.
                count = (count ?: 0.0) + (items[0].toDoubleOrNull() ?: 0.0) + (items[1].toDoubleOrNull() ?: 0.0)
            }
        }
        fixture.total = count
    }

    override fun setSortOrder(type: StatType, order: String?) {
        if (type != StatType.SPECIAL || order != "GamesPlayed") { return }
        updateGamesPlayed()
    }
}
