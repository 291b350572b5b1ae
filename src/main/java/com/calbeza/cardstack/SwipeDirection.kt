/*
 * The two horizontal directions a card swipe can take.
 */
package com.calbeza.cardstack

enum class SwipeDirection {
    LEFT, RIGHT
}
