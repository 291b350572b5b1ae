package com.calbeza.mainmodule

import android.view.ViewGroup
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.sportsbook.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The offers tab opens the promos page at the offers link of the card config the stand-in server serves. */
@RunWith(RobolectricTestRunner::class)
class PromosPageTest {

    @Test
    fun theOffersTabOpensThePromosPageAtTheStandInServersOffersLink() {
        val server = startStandInServer()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The links come from the card config, as the program loads it at start
            CardConfigLoader.getInstance().fetchConfigs()
            idleMainUntil { CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS).isNotEmpty() }
            val offersUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
            assertTrue(offersUrl.startsWith("${server.baseUrl()}/offers"))

            val tab = OffersPage(activity)
            activity.findViewById<ViewGroup>(android.R.id.content).addView(tab)
            idleMainUntil { tab.subviews.any { it is PromosPageHelper } }

            val promos = tab.subviews.filterIsInstance<PromosPageHelper>().single()
            assertTrue(promos.promosPageOpen)
            assertEquals(offersUrl, shadowOf(promos.webview).lastLoadedUrl)
        } finally {
            server.stop()
        }
    }
}
