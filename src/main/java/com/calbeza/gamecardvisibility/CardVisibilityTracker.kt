/*
 * Contract for tracking card hashes and exposing whether any card is present.
 */
package com.calbeza.gamecardvisibility

import kotlinx.coroutines.flow.StateFlow

interface CardVisibilityTracker {
    val visible: StateFlow<Boolean>
    fun addCard(cardHash: Int)
    fun removeCard(cardHash: Int)
}
