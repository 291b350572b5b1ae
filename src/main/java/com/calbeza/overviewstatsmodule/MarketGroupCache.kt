/*
 * Parses the market-group text of a per-classification overview stem into MarketGroup and Market
 * objects and caches the result by classification id. getMarketGroup builds the stem key from the
 * classification id and the user's language id and region code. It parses on a cache miss or when
 * needsReload is set, then returns the group by id.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry

internal class MarketGroupCache {

    private var needsReload = true

    private val marketGroupsByClassification = mutableMapOf<Int, Map<String,MarketGroup>>()

    private fun parseMarket(source: String): Market {
        val parts = source.split("@@")
        // Market text is "id$headings$count$participantHeadings..." optionally followed by
        // "@@classification¬parentGroup"; e.g. "7$A¬B$2$X$Y@@3¬9" gives id 7, headings [A,B],
        // count 2, participants [X,Y], classification 3, parent 9.
        val (classificationId,marketGroupParentId) = parts.let {
            if (it.size > 1)
                it[1].split("¬")
                    .let { it[0] to if (it.size > 1) it[1] else "" }
            else
                "" to ""
        }

        val participantHeadings = mutableListOf<String>()
        val fields = parts[0].split("$")
        val id: String
        val headings: String
        val participantCount: String
        // Fewer than three fields leaves id empty, headings as [""] and count 0.
        if (fields.size > 2) {
            id = fields[0]
            headings = fields[1]
            participantCount = fields[2]
            for (i in 3 until fields.size)
                participantHeadings.add(fields[i])
        } else {
            id = ""
            headings = ""
            participantCount = ""
        }

        return Market(
            id,
            classificationId,
            marketGroupParentId,
            headings.split("¬"),
            participantCount.toIntOrNull() ?: 0,
            participantHeadings
        )
    }

    /**
     * Takes the market group text from a classification overview stem
     * returns a map < id, MarketGroup >
     */
    private fun parseMarketGroups(source: String): Map<String,MarketGroup> {

        val parsedGroups = mutableMapOf<String,MarketGroup>()

        val groups = source.split("~")
        for (group in groups) {

            // Groups are separated by '~'; the '@1' removal tests the whole source, so it applies
            // to every group or to none.
            val groupSource = if ( !source.contains("@@")
                && source.contains("@1")
            ) {
                group.replace("@1", "")
            } else {
                group
            }

            // Each group is "id#name^market^market..."; a group whose header has fewer than two
            // '#' parts, or an empty id, is skipped.
            val marketGroupEnd = groupSource.indexOf('^')
            val marketGroupDetails = groupSource.slice(0 until marketGroupEnd).split("#")

            val markets = mutableListOf<Market>()

            val marketSources = groupSource.slice(marketGroupEnd + 1 until groupSource.length).split('^')
            for (marketSource in marketSources.filter { it.isNotEmpty() })
                markets.add( parseMarket(marketSource) )

            val id = if (marketGroupDetails.size >= 2) marketGroupDetails[0] else ""
            val name = if (marketGroupDetails.size >= 2) marketGroupDetails[1] else ""

            if (id.isNotEmpty())
                parsedGroups[id] = MarketGroup(
                    id,
                    name,
                    markets
                )
        }

        needsReload = false

        return parsedGroups
    }

    fun getMarketGroup(
        classificationId: Int,
        marketGroupId: String
    ): MarketGroup? {
        // needsReload is one flag for all classifications; if the stem or its attribute is
        // missing, null is returned and the flag stays set, so the next call reparses even a
        // cached classification.
        if (marketGroupsByClassification[classificationId]==null)
            needsReload = true

        if (needsReload) {
            val os = GlobalState

            val overviewStem =
                os.stemStore.findStem("OV_${classificationId}_${os.user.languageId}_${os.user.regionCode}")
                    ?: return null

            val marketGroupSource = overviewStem.stemData.getString(ComponentRegistry.Instance.MarketGroups)
                ?: return null

            marketGroupsByClassification[classificationId] = parseMarketGroups(marketGroupSource)
            needsReload = false
        }

        return marketGroupsByClassification[classificationId]?.get(marketGroupId)
    }

}
