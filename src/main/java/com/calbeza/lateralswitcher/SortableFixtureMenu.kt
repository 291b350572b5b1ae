/*
 * Turns a fixture list into the menu's children in list order and inserts a header each time the
 * match time changes. Each fixture's name is appended to titles. Its sport and competition are
 * read from its stem's parent, or sport is read from the grandparent when the menu is league
 * based. Fixtures whose competition starts with "OV" and whose sport has a secondary renderer get
 * that renderer, and all others get the standard item from createItem.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.overviewstatsmodule.FixtureList
import com.calbeza.overviewstatsmodule.SortOrderCache
import kotlin.reflect.full.primaryConstructor

class SortableFixtureMenu(context: Context) : OverviewStatsView(context) {

    constructor(context: Context, index: Int) : this(context = context) {
    }
    override fun populateFixtures(fixtureList: FixtureList) {
        // These are declared outside the loop, so a fixture with no parent stem reuses the
        // previous fixture's sport and competition.
        var sport = ""
        var competition = ""
        // Because this starts at 0, a first fixture whose match time is 0 gets no header.
        var lastMatchTime = 0

        fixtureList.fixtures.forEach {
            val currentMatchTime = it.matchTime
            when {
                // Fixtures missing a match time or label add no header and leave lastMatchTime
                // unchanged.
                currentMatchTime == null || it.statLabel == null -> {}
                currentMatchTime != lastMatchTime -> {
                    lastMatchTime = currentMatchTime
                    addChild(SwitcherHeader(context).apply {
                        title = it.statLabel
                        title = "${it.statLabel} - ${SortOrderCache.sortOrderMessages[currentMatchTime]?.orderName}"
                    })
                }
            }
            // Titles gets one entry per fixture, empty when the stem has no name, so its order
            // follows the fixture order.
            titles.add(it.stem.stemData.getString(ComponentRegistry.AttributeKey.name) ?: "")

            val eventContent: TopicStem? = it.stem.parent
            val competitionContent: TopicStem? = eventContent?.parent

            if (leagueBased && competitionContent != null && eventContent != null) {
                sport = competitionContent.stemData.getString(ComponentRegistry.AttributeKey.sport) ?: ""
                competition = eventContent.stemData.getString(ComponentRegistry.AttributeKey.topicId) ?: ""
            } else if (eventContent != null) {
                sport = eventContent.stemData.getString(ComponentRegistry.AttributeKey.sport) ?: ""
                competition = eventContent.stemData.getString(ComponentRegistry.AttributeKey.topicId) ?: ""
            }

            // A classification of "2" sends the fixture to createItem even when a secondary
            // renderer exists.
            if (competition.startsWith("OV")
                && RendererRegistry.secondaryRenderers[sport] != null
                && it.stem.stemData.getString(ComponentRegistry.AttributeKey.classification) != "2") {
                // The renderer is built by reflection through its primary constructor with the
                // context; when there is no primary constructor, nothing is added for this
                // fixture.
                RendererRegistry.secondaryRenderers[sport]?.primaryConstructor?.call(context)?.let { label ->
                    label.stem = it.stem
                    addChild(label)
                }
            }
            else {
                createItem(it.stem)?.let { item -> addChild(item) }
            }
        }
    }
}
