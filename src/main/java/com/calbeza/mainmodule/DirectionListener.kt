/*
 * Listener that receives a swipe, reported as a card-stack navigation direction.
 */
package com.calbeza.mainmodule

import com.calbeza.cardstack.CardStack

interface DirectionListener {
    fun onSwipe(direction: CardStack.NavigationDirection)
}
