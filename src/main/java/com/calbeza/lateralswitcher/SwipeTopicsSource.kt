/*
 * Builds the ordered list of topic ids that lateral swiping steps through under the current stem,
 * and finds the neighbours of the active item in that list. Child stems are filtered by the menu,
 * regrouped by their parent's group key and mapped to topic ids. getAdjacentItems then searches
 * the resulting list.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class SwipeTopicsSource(context: Context) : InplayLateralSwitcher(context) {

    // Groups the stems by their parent's group key, keeping the order in which the keys first appear
    private fun groupByTopic(initialList: List<TopicStem>): List<TopicStem> {
        val filtered = mutableListOf<TopicStem>()
        val grouped = mutableMapOf<String, MutableList<TopicStem>>()
        // Stems whose parent has no group key are dropped; for a(g1), b(g2), c(g1) the result is
        // a, c, b.
        initialList.forEach { child ->
            child.parent?.stemData?.getString(ComponentRegistry.groupId)?.let { it ->
                if (grouped[it] == null) {
                    grouped[it] = mutableListOf(child)
                } else {

                    grouped[it]?.add(child)
                }
            }

        }
        for ((_, value) in grouped) {
            filtered.addAll(value)
        }
        return filtered
    }

    override fun getAdjacentItems(): SwipeTopics {
        val list = getAllSwipeTopics()

        // Only the first id equal to the active item's id counts: for [x, y, z] with x active the
        // result is (null, x, y). No match, or no active item, yields three nulls and shows no
        // hint.
        list.forEachIndexed { index, s ->
            if (s == activeItemInstance?.id) {
                val currentTopic = list[index]
                val previousTopic = if (index - 1 >= 0) list[index - 1] else null
                val nextTopic = if (index + 1 < list.size) list[index + 1] else null

                showHintIfNeeded()
                return SwipeTopics(previousTopic, currentTopic, nextTopic)
            }
        }
        return SwipeTopics(null, null, null)
    }


    override fun getAllSwipeTopics(): List<String> {
        val currentStem = this.stem ?: return emptyList()
        val grupedTopicGroupSlots = groupByTopic(menu.filterChildStems(currentStem))
        val topicList = mutableListOf<String>()
        grupedTopicGroupSlots.forEach {
            val slot = it
            // A stem for which resolveStemTopic returns null is left out of the list.
            val topicId = resolveStemTopic(slot)
            topicId?.let { it ->
                topicList.add(it)
            }
        }
        return topicList
    }

}
