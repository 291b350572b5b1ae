package com.calbeza.mainmodule

import com.calbeza.gen6.navigation.NavigationTab
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.membersmenumodule.MembersMenuModule
import com.calbeza.membersmenumodule.membersMenuHost
import com.calbeza.quickdepositmodule.logInDemo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.postFromPage

/** The offers tab opens the promos page at the offers link of the card config the stand-in server serves; the page's messages reach it. */
@RunWith(RobolectricTestRunner::class)
class PromosPageTest : TabTest() {

    @Test
    fun theOffersTabOpensThePromosPageAtTheStandInServersOffersLink() {
        // The links come from the card config, which the program loads at its first flash vars
        val tab = showTab<OffersPage>(NavigationTab.OFFERS)
        idleMainUntil { tab.subviews.any { it is PromosPageHelper } }
        val offersUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
        assertTrue(offersUrl, offersUrl.contains("/offers"))

        val promos = tab.subviews.filterIsInstance<PromosPageHelper>().single()
        assertTrue(promos.promosPageOpen)
        assertEquals(offersUrl, shadowOf(promos.webview).lastLoadedUrl)
    }

    @Test
    fun thePromosPagesMembersMenuMessageOpensTheMenuOverItAndClosingItGoesBackToThePage() {
        // the demo user's session is kept from an earlier run: the program starts logged in
        logInDemo(server)
        val tab = showTab<OffersPage>(NavigationTab.OFFERS)
        idleMainUntil { tab.subviews.any { it is PromosPageHelper } }
        val promos = tab.subviews.filterIsInstance<PromosPageHelper>().single()
        val menu = { findInTree<MembersMenuModule>(promos.rootView) }

        postFromPage(promos, JsMessageType.Extra.getMessageName(), """{"message":"NAV_MEMBERSMENU"}""")
        idleMainUntil { menu() != null && !promos.visible }
        // over the page, which is hidden under it, as wide as the page
        assertEquals(promos.width, menu()?.width)
        assertFalse(promos.visible)

        // the menu closed, as its rows and close button close it
        membersMenuHost!!.closeMenu()
        idleMainUntil { menu() == null }
        assertTrue(promos.visible)
    }

    @Test
    fun thePromosPageGetsItsFooterOnceItsPageHasLoaded() {
        val tab = showTab<OffersPage>(NavigationTab.OFFERS)
        idleMainUntil { tab.subviews.any { it is PromosPageHelper } }
        val promos = tab.subviews.filterIsInstance<PromosPageHelper>().single()
        // the page's load ends as a device's web view reports it (Robolectric's reports none)
        promos.webviewClient!!.onPageStarted(promos.webview, promos.url, null)
        promos.webviewClient!!.onPageFinished(promos.webview, promos.url)
        idleMainUntil { promos.footer != null }
        assertTrue(promos.footer is FooterView)
        assertTrue(promos.subviews.any { it is FooterView })
    }
}
