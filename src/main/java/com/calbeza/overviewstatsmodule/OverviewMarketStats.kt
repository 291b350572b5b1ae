/*
 * Writes one market's price or handicap for a fixture into fixture.total. A PARTICIPANT sort
 * order, looked up by the fixture's matchTime, names a market group, a market index, a participant
 * index and a handicap flag. The group resolves through the shared registry to the topic stem
 * "OVM<id>", which is subscribed to if it is not yet in the store. From that stem, refreshNodes
 * finds the group stem and then the participant's child stem, keeping the updater a delegate on
 * the deepest stem found. fixtureRef must be set first, because it supplies the prefix in the
 * group stem's name.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import logging.EntryType
import logging.LogLevel
import java.lang.ref.WeakReference

class OverviewMarketStats : AbstractStatUpdater() {
    companion object {
        private val registry = MarketGroupCache()
    }

    /**
     * Each node has a flag recording whether this updater is its delegate, so refreshNodes never
     * adds it twice and knows what to release.
     */
    private var topicNode : TopicStem? = null
    private var topicSubscribed = false
    private var groupNode : TopicStem? = null
    private var groupSubscribed = false
    private var marketNode : TopicStem? = null
    private var marketSubscribed = false

    private var marketgroup: String? = null
    private var market: Int? = null
    private var participant: Int? = null
    private var handicap: Boolean? = null

    private var prefix = ""

    /**
     * Only a market stem in state "0" yields a value; in every other case the total is written as
     * null.
     */
    private fun updateRatio() {
        val fixture = fixtureRef?.get() ?: return

        var total: Double? = null
        marketNode?.let {
            if (it.stemData.getString(ComponentRegistry.STEM_DATA_MARKET_STATE) == "0") {
                val baseline = it.stemData.getString(ComponentRegistry.STEM_DATA_HANDICAP)?.toDoubleOrNull()

                // Any non-null handicap flag, even false, makes a numeric handicap win over the
                // odds.
                total = if (handicap != null && baseline != null) {
                    baseline
                } else {
                    // Odds given as "a/b" are turned into a/b
                    it.stemData.getString(ComponentRegistry.STEM_DATA_ODDS)?.let { str ->
                        val idx = str.indexOf('/')
                        // "5/2" gives 2.5. Text without "/", or with a denominator of 0, gives
                        // 0.0, and missing odds give null.
                        val a = if (idx < 0) 0.0 else str.substring(0, idx).toDoubleOrNull() ?: 0.0
                        val b = if (idx < 0) 0.0 else str.substring(idx + 1, str.length).toDoubleOrNull() ?: 0.0

                        if (b == 0.0) 0.0 else a/b
                    }
                }
            }
        }

        fixture.total = total
    }

    private fun loadMarketTopic () {
        val fixture = fixtureRef?.get() ?: return
        val matchTime = fixture.matchTime ?: return

        // An unknown group returns before anything is released, so the old stems stay tracked.
        val group = registry.getMarketGroup(matchTime, marketgroup ?: "") ?: return

        topicNode?.let {
            it.removeDelegate(this)
            topicNode = null
            topicSubscribed = false
        }

        groupNode?.let {
            it.removeDelegate(this)
            groupNode = null
            groupSubscribed = false
        }

        marketNode?.let {
            it.removeDelegate(this)
            marketNode = null
            marketSubscribed = false
        }

        val subscriptionPrefix = "OVM"
        val subscriptionName = "$subscriptionPrefix${group.id}"
        val existingStem = GlobalState.getStore().findStem(subscriptionName)

        // A stem already in the store is not registered here; refreshNodes adds it as a delegate
        // if no group stem is found.
        if (existingStem != null) {
            topicNode = existingStem
            refreshNodes(true)
        } else {
            GlobalState.getMessageHandler().subscribe(subscriptionName) { topic ->
                val topicStem = GlobalState.getStore().findStem(topic)
                topicNode = topicStem
                topicStem?.addDelegate(this)
                refreshNodes(true)
            }
        }
    }

    private fun refreshNodes (updateForced: Boolean) {
        val fixture = fixtureRef?.get() ?: return
        val matchTime = fixture.matchTime ?: return

        val group = registry.getMarketGroup(matchTime, marketgroup ?: "") ?: return
        val groupIndex = market ?: 0

        // A market index past the end of the group's list logs an error and leaves every node as
        // it was.
        if (group.markets.size <= groupIndex) {
            GlobalState.logger.log("OverviewStatsModule Error: Missing or incorrect market/marketgroup data",
                    LogLevel.ERROR, entryType = EntryType.GENERAL_ENTRY)
            return
        }

        val marketGroup = group.markets[groupIndex]
        // Group id 7, prefix "ab" and market id 3 give "OVM7-ab-3".
        val nextGroupName = "OVM${group.id}-$prefix-${marketGroup.id}"
        val oldMarketNode = marketNode

        topicNode?.run {
            // The group stem is looked up again only when its stored group topic differs from the
            // expected name.
            if (groupNode?.stemData?.getString(ComponentRegistry.STEM_DATA_GROUP_TOPIC) != nextGroupName) {
                groupNode?.let {
                    it.removeDelegate(this@OverviewMarketStats)
                    groupSubscribed = false
                }

                groupNode = GlobalState.getStore().findStem(nextGroupName)

                // When a group stem is found, the topic delegate is dropped; when none is found,
                // the updater listens on the topic instead.
                groupNode?.let {
                    topicNode?.removeDelegate(this@OverviewMarketStats)
                    topicSubscribed = false
                } ?: run {
                    if (!topicSubscribed) {
                        topicNode?.addDelegate(this@OverviewMarketStats)
                        topicSubscribed = true
                    }
                }
            }
        }

        participant?.let { partIndex ->
            groupNode?.run {
                if (marketNode == null || getChildren().getOrNull(partIndex) != marketNode) {
                    marketNode?.removeDelegate(this@OverviewMarketStats)
                    marketSubscribed = false
                }
            }

            // An index past the group's children, or a missing group stem, leaves marketNode null.
            marketNode = groupNode?.getChildren()?.getOrNull(partIndex)
        }

        // A found market stem replaces the group stem as the delegate; without one, the updater
        // listens on the group stem.
        marketNode?.let {
            groupNode?.removeDelegate(this@OverviewMarketStats)
            groupSubscribed = false

            if (!marketSubscribed) {
                it.addDelegate(this@OverviewMarketStats)
                marketSubscribed = true
            }
        } ?: run {
            if (!groupSubscribed) {
                groupNode?.addDelegate(this@OverviewMarketStats)
                groupSubscribed = true
            }
        }

        if (updateForced || marketNode != oldMarketNode) {
            updateRatio()
        }
    }

    override fun setSortOrder(type: StatType, order: String?) {
        if (type != StatType.PARTICIPANT) { return }
        val fixture = fixtureRef?.get() ?: return
        val sportId = fixture.matchTime ?: return
        val sortOrder = SortOrderCache.sortOrderMessages[sportId] ?: return

        marketgroup = sortOrder.marketgroup
        market = sortOrder.market
        participant = sortOrder.participant
        handicap = sortOrder.handicap

        topicNode?.run {
            refreshNodes(true)
        } ?: run {
            loadMarketTopic()
        }
    }

    override var fixtureRef: WeakReference<Fixture>? = null

        /**
         * This setter replaces the base setter, so the updater is not added as a delegate on the
         * fixture's stem.
         */
        set (value) {
            field = value
            if (value != null) {
                // The prefix is the part of the topic id before "A_"
                val topic = value.get()?.stem?.stemData?.getString(ComponentRegistry.STEM_DATA_TOPIC_ID)
                // "12A_34" gives the prefix "12"; a topic without "A_", or no topic, gives "".
                val index = topic?.indexOf("A_") ?: 0
                prefix = topic?.substring(0 until index) ?: ""
            }
        }
}
