/*
 * Reports an item chosen on a page together with a left flag.
 */
package com.calbeza.racingnavbarcommon

interface PageSelectListener {
    fun onItemSelected(item: NavBarItem, left: Boolean)
}
