/*
 * Callbacks a card sends when an item is tapped, restemmed, reset or closed.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.TopicStem

interface CardActionListener {
    fun onItemTapped(item: SwitchableItem)
    fun onItemStemUpdated(item: SwitchableItem, stem: TopicStem)
    fun onItemsReset()
    fun onClosed()
}
