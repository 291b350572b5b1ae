/*
 * Callbacks about card removal, overscroll, swipes, side swipes and stack changes.
 */
package com.calbeza.cardstack

interface CardStackListener {
    fun onCardRemoved(card: Card)
    fun onCardOverscrolled(card: Card, overscroll: Float)
    fun onCardSwiped(card: Card)
    fun onSwipeSide(left: Boolean)
    fun onStackChanged()
}
