/*
 * Contract for a host that exposes an optional CardStack, accepts a navigation tab with its page
 * data, and resets.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.navigation.NavigationTab

interface CardPageHost {
    val content: CardStack?
    fun showPage(tab: NavigationTab, pageData: String)
    fun reset()
}
