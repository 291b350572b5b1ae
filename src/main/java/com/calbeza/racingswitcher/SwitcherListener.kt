/*
 * Told when switcher pages are added or removed, and when to refresh.
 */
package com.calbeza.racingswitcher

interface SwitcherListener {
    fun onItemRemoved(item: SwitcherPage)

    fun onItemAdded(item: SwitcherPage)

    fun onRefresh()
}
