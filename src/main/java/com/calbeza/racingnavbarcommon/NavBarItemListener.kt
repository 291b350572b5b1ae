/*
 * Tells a listener when a nav bar item is added or removed.
 */
package com.calbeza.racingnavbarcommon

interface NavBarItemListener {
    fun onItemAdded(item: NavBarItem)
    fun onItemRemoved(item: NavBarItem)
}
