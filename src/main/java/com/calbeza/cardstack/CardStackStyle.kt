package com.calbeza.cardstack

/**
 * Visual style applied to the card stack when rendering cards.
 */
enum class CardStackStyle {
    /**
     * DEFAULT is the starting value of CardStackSettings.style.
     */
    DEFAULT,
    MATERIAL3,
    CROSSFADE;
}
