/*
 * Callbacks through which a switcher item reports stem changes, selection, closing and removal,
 * and asks whether switching is allowed.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.TopicStem

interface SwitcherDelegate
{
    fun onItemStemChanged(item: SwitchableItem, stem: TopicStem)
    fun onSelectionChanged()
    fun onClosed()
    fun canSwitch(): Boolean
    fun onItemRemoved(item: SwitchableItem)
}
