/*
 * Holds fixed text size and spacing values for lateral switcher items.
 */
package com.calbeza.lateralswitcher

object LateralSwitcherDimensions {
    const val ITEM_TEXT_SIZE: Float = 18f
    const val ITEM_SPACING = 20f
}
