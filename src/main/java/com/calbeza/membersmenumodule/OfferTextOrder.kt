/*
 * Gives each offer card text slot a fixed numeric order id, which card views set on their text
 * views.
 */
package com.calbeza.membersmenumodule

enum class OfferTextOrder(val orderId: Int) {
    Title(0),
    Description(1),
    circleProgressTitle(2),
    circleProgressProgress(3),
    circleProgressExpiry(4),
    ClaimBy(5),
    Terms(6),
    OfferCompleted(7),
}
