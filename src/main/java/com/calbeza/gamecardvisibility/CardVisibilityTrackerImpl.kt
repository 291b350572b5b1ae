/*
 * Keeps a set of card hashes and republishes visibility after each add or remove: it is true while
 * the set is non-empty. Repeated adds of one hash collapse, so a single remove clears it.
 */
package com.calbeza.gamecardvisibility

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CardVisibilityTrackerImpl : CardVisibilityTracker {

    private val cardHashes = mutableSetOf<Int>()

    private val visibleState = MutableStateFlow(false)
    override val visible = visibleState.asStateFlow()

    private fun updateVisibility() {
        visibleState.value = cardHashes.isNotEmpty()
    }

    override fun addCard(cardHash: Int) {
        cardHashes.add(cardHash)
        updateVisibility()
    }

    override fun removeCard(cardHash: Int) {
        cardHashes.remove(cardHash)
        updateVisibility()
    }
}
