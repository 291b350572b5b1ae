/*
 * Exposes a read-write flag a host uses to report card-stack swiping.
 */
package com.calbeza.racingnavbarcommon

interface CardStackSwipeHost {
    var cardStackIsSwiping: Boolean
}
