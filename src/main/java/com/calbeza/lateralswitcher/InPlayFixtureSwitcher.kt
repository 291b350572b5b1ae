/*
 * Supplies swipe neighbours for a lateral switcher over live fixtures. getFixtureStem flattens the
 * fixtures under every competition of the parent stem, keeps those flagged live, caps them at
 * MAX_FIXTURE_COUNT and caches the array. getAdjacentItems and selectStemTopic both read that
 * cache. Topics beginning with HP are rewritten to OV before selection.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import logging.LogLevel

class InPlayFixtureSwitcher(context: Context) : InplayLateralSwitcher(context) {

    private var cachedFixtures: Array<TopicStem>? = null //the list of live fixtures

    override var inplayMenu : CompetitionMenuView = CompetitionSwitcherList(context)
    /**
     * The setter only accepts a CompetitionSwitcherList; any other value leaves inplayMenu
     * unchanged and logs an error.
     */
    override var menu : LateralSwitcherView
        get() {
            return inplayMenu
        }
        set(value) {
            (value as? CompetitionSwitcherList)?.let {
                inplayMenu = it
            } ?: GlobalState.logger.log("A new InPlayLauncherMenu menu was not returned", LogLevel.ERROR)
        }

    private fun getFixtureStem() : Array<TopicStem>? {
        // Without a stem or parent this returns null and leaves the cache as it is. Once built,
        // the cache is reused even if the parent changes, since nothing in this class resets it.
        stem?.parent?.let { parentStem ->
            if (cachedFixtures == null) {
                val fixtureList = mutableListOf<TopicStem>().apply {
                    parentStem.getChildren().forEach { competitionStem ->
                        competitionStem.getChildren().let { fixtures ->
                            addAll(fixtures)
                        }
                    }
                }
                // A fixture counts as live only when its live-element field is exactly "1". For
                // example, 15 live fixtures are cut to the first 12 in competition order.
                cachedFixtures = fixtureList.filter { fixture ->
                    fixture.stemData.getString(ComponentRegistry.GONG_BIRD_eventHasLiveElement) == "1"
                }.let { filteredFixtureList ->

                    //returns a list of a restricted size
                    if(filteredFixtureList.size > MAX_FIXTURE_COUNT) {
                        filteredFixtureList.subList(0, MAX_FIXTURE_COUNT)
                    }else{
                        filteredFixtureList
                    }

                }.toTypedArray()
            }

            return cachedFixtures
        } ?: return null
    }

    override fun getAdjacentItems(): SwipeTopics {
        getFixtureStem()?.let { fixtureList ->
            fixtureList.forEachIndexed { index, _ ->
                if(resolveStemTopic(fixtureList[index]) == activeItemInstance?.id) {
                    val prevFixture = if(index-1 >= 0) resolveStemTopic(fixtureList[index-1]) else null
                    val currentFixture = resolveStemTopic(fixtureList[index])
                    val nextFixture = if(index+1 < fixtureList.size) resolveStemTopic(fixtureList[index+1]) else null
                    showHintIfNeeded()
                    return SwipeTopics(prevFixture, currentFixture, nextFixture)
                }
            }
        } ?: return SwipeTopics(null, null, null)
        return SwipeTopics(null, null, null)
    }

    override fun createMenu() {
        menu = CompetitionSwitcherList(context)
    }

    // The in-play overview topic keeps its own stem; any other topic uses the parent stem
    override fun copyStem(activeItemStem: TopicStem?, activeItemTopic: String) : TopicStem? {
        return if(activeItemTopic != "OVInPlay_${GlobalState.user.languageId}_${GlobalState.user.zoneId}") {
            activeItemStem?.parent
        }else{
            activeItemStem
        }
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        // replace swaps every "HP" in the topic, not just the prefix.
        val eventTopic = if(activeItemTopic.startsWith("HP")) {
            activeItemTopic.replace("HP", "OV")
        }else{
            activeItemTopic
        }
        return super.selectItemByTopic(eventTopic)
    }

    override fun getAllSwipeTopics() : List<String> {
        // Keeps the swipe list to the same 12-entry cap as the fixture cache.
        return super.getAllSwipeTopics().filterIndexed { index, s ->
            index < MAX_FIXTURE_COUNT
        }
    }

    override fun selectStemTopic(pd: String) {
        val stemList = getFixtureStem() ?: return
        // The loop does not stop at the first match, so each fixture whose topic equals pd is
        // selected in turn. A missing fixture topic is selected as an empty string.
        for(stem in stemList) {
            if(resolveStemTopic(stem) == pd) {
                val topic = stem.stemData.getString(ComponentRegistry.GONG_BIRD_eventFixtureTopic) ?: ""
                selectItemByTopic(topic)
            }
        }
    }

    companion object {
        private const val MAX_FIXTURE_COUNT = 12
    }
}
