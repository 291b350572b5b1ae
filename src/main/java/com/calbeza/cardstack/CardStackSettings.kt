package com.calbeza.cardstack

/**
 * Global settings for the card stack module.
 */
object CardStackSettings {
    /** Active card-stack visual style. */
    var style: CardStackStyle = CardStackStyle.DEFAULT
}
