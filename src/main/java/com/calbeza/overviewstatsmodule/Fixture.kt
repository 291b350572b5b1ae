/*
 * Wraps one topic stem for overview stats: reads the match time and stat label from its ancestors,
 * and on each statKey assignment splits a stored stat string into values. The attached updater
 * gets a weak back-reference, so it can read values and write total.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import java.lang.ref.WeakReference

class Fixture(
    val fixtureList: WeakReference<FixtureList>? = null,
    val stem: TopicStem
) {

    /**
     * Null without a parent; 0 when the parent's value is missing or not an integer, e.g. "abc".
     */
    val matchTime: Int? = stem.parent?.let { parent ->
        parent.stemData
            .getString(com.calbeza.gen6.data.ComponentRegistry.Instance.MatchTime)?.toIntOrNull() ?: 0
    }

    /**
     * Read from the parent when the parent's hashKey is the label node key, otherwise from the
     * grandparent; a parentless stem yields null.
     */
    val statLabel =
        if (stem.parent?.hashKey!=ComponentRegistry.Instance.LabelNodeKey)
            stem.parent?.parent?.stemData?.getString(ComponentRegistry.Instance.StatLabel)
        else
            stem.parent?.stemData?.getString(ComponentRegistry.Instance.StatLabel)

    private val overviewStem = GlobalState
        .stemStore.findStem(
            "OVSF${stem.stemData.getString(ComponentRegistry.Instance.OverviewStatsId).orEmpty()}"
        )

    var total: Double? = null

    var statKey: String? = null
        set(value) {
            field = value
            updateValues()
        }

    var values: List<String>? = null
        private set

    var handler: AbstractStatUpdater? = null
        set(value) {
            field = value
            value?.fixtureRef = WeakReference(this)
        }

    private fun updateValues() {

        var statContainer: TopicStem? = null
        var attr: ComponentRegistry? = null
        var delimiter: Char? = null

        when {
            statKey?.contains("Goals") == true &&
            stem.stemData.getString(ComponentRegistry.Instance.ScoreOverride).isNullOrEmpty() -> {
                statContainer = stem
                attr = ComponentRegistry.Instance.Score
                delimiter = '-'
            }
            else -> {
                attr = statsByCode[statKey]
                if (attr!=null) {
                    statContainer = overviewStem
                    delimiter = ','
                }
            }
        }

        // E.g. Score "2-1" gives ["2","1"]; limit = 2 keeps any later delimiters in the second
        // value, and empty pieces are dropped, so "2-" gives ["2"]. A missing attribute leaves
        // values unchanged.
        if (statContainer!=null && attr!=null && delimiter!=null) {
            statContainer.stemData.getString(attr)
                ?.let { values = it.split(delimiter, limit = 2).filter { it.isNotEmpty() } }
        }
    }
}
