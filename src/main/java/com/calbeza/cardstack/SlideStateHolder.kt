package com.calbeza.cardstack

/**
 * Exposes the CardStackHost that holds a card's slide state.
 */
interface SlideStateHolder {
    val slideState: CardStackHost
}
