/*
 * Callbacks the promos helper makes to its owner: the owner supplies the content and the footer
 * offset, and receives page, back and offers tab-bar events.
 */
package com.calbeza.mainmodule.promospage

import com.calbeza.cardstack.CardStack
import com.calbeza.gen6.navigation.NavigationTab

interface PromosPageDelegate {
    val content: CardStack?
    fun showPage(tab: NavigationTab, pageData: String)
    fun onBack()
    fun onOffersBack()
    fun onOffersOpen()
    fun onOffersTabBarUpdated(isOffersTabBarItem: Boolean)
    fun onOffersTabBarAttached(isOffersTabBarItem: Boolean)
    fun getFooterOffset(): Number

}
