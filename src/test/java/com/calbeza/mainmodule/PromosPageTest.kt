package com.calbeza.mainmodule

import com.calbeza.gen6.navigation.NavigationTab
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.mainmodule.promospage.PromosPageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil

/** The offers tab opens the promos page at the offers link of the card config the stand-in server serves. */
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
}
