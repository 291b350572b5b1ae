package com.calbeza.cardstack

/**
 * Exposes the CardStackHost that holds a card's slide state; null while no such host is shown.
 */
interface SlideStateHolder {
    val slideState: CardStackHost?
}
