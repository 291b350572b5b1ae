/*
 * One abstract method takes the concrete tracker and returns it typed as the tracker interface.
 */
package com.calbeza.di

import com.calbeza.gamecardvisibility.CardVisibilityTracker
import com.calbeza.gamecardvisibility.CardVisibilityTrackerImpl

/**
 * Binds [CardVisibilityTrackerImpl] as [CardVisibilityTracker].
 */
abstract class GameCardVisibilityBinding {

    abstract fun bind(impl: CardVisibilityTrackerImpl): CardVisibilityTracker
}
