package com.calbeza.mainmodule

import android.view.ViewGroup
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The home tab loads the home page ("/HO/") through the local proxy the program starts for the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    @Test
    fun theHomeTabLoadsTheHomePageThroughTheStandInSitesProxy() {
        val server = startStandInServer()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idleMainUntil { GlobalState.store.port != null }

            val tab = HomeCard(activity)
            activity.findViewById<ViewGroup>(android.R.id.content).addView(tab)
            idleMainUntil { tab.webView.currentURL.isNotEmpty() }

            assertEquals("http://localhost:${GlobalState.store.port}/#/HO/", shadowOf(tab.webView.webview).lastLoadedUrl)
        } finally {
            server.stop()
        }
    }
}
