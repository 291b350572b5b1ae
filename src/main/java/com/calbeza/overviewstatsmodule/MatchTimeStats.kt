/*
 * Sets a fixture's total to its match clock in milliseconds when a SPECIAL sort order named
 * MatchTime arrives. Minutes and seconds are combined into one value. A running clock is shifted
 * by the time between its timestamp and the global clock's start time. Extra days are added only
 * when matchTime is 18. A disabled clock clears the total.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.TextFormatter

class MatchTimeStats : AbstractStatUpdater() {
    companion object {
        private const val MILLIS_PER_DAY = 24 * 60 * 60 * 1000
    }

    private fun updateMatchTime () {
        val fixture = fixtureRef?.get() ?: return
        val fixtureStem = fixture.stem

        var total: Double? = null

        if (fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_CLOCK_ENABLED) == "1") {
            // Missing or unparsable parts count as 0: minutes "12" and seconds "30" give 720000 +
            // 30000 = 750000.
            var clock = (fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_MINUTES)?.toDoubleOrNull() ?: 0.0) * 60000 +
                    (fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_SECONDS)?.toDoubleOrNull() ?: 0.0) * 1000

            // A running clock is moved on by the time passed since its timestamp, backwards when it counts down
            if (fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_CLOCK_TIMESTAMP) != null && fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_CLOCK_RUNNING) == "1") {
                // A missing start time and an unparsable timestamp each fall back to 0.
                val now = GlobalState.clock.startTime?.time ?: 0L

                val reference = TextFormatter.parseDate(fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_CLOCK_TIMESTAMP) ?: "", TextFormatter.DateFormat.Data2Char)?.time ?: 0L
                val stateBtn = fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_COUNTDOWN) == "1"

                clock = if (stateBtn) {
                    clock - (now - reference)
                } else {
                    clock + (now - reference)
                }
            }

            fixtureStem.stemData.getString(ComponentRegistry.STEM_DATA_DAY)?.let {
                val days = it.toDoubleOrNull()

                days?.let {
                    // Day "3" adds 2 × 86,400,000 = 172,800,000 ms, and day "1" adds nothing. A
                    // non-numeric day is ignored.
                    if (fixture.matchTime == 18) {
                        clock += (it - 1) * MILLIS_PER_DAY
                    }
                }
            }

            total = clock
        }

        fixture.total = total

    }

    override fun setSortOrder(type: StatType, order: String?) {
        if (type != StatType.SPECIAL || order != "MatchTime") { return }
        updateMatchTime()
    }
}
