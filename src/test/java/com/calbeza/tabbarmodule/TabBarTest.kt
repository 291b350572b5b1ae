package com.calbeza.tabbarmodule

import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.sportsbook.MainActivity
import dagger.hilt.android.EntryPointAccessors
import entrypoints.SettingsServiceEntryPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The tab bar under the program's start: its tabs come from the #TB# page data, its items get their fields from the app's component. */
@RunWith(RobolectricTestRunner::class)
class TabBarTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun tabBarBuildsTheTabsOfThePageData() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main module hands the tab bar the gaming configuration its component serves
        val settings = EntryPointAccessors.fromApplication(activity, SettingsServiceEntryPoint::class.java).settingsService()
        val root = ComponentView(activity)
        val tabBar = TabBarModule(activity, settings)
        root.addChild(tabBar)
        idleMainUntil { tabBar.subviews.isNotEmpty() }

        assertEquals(
            listOf(NavigationTab.HOME, NavigationTab.SPORTS, NavigationTab.INPLAY, NavigationTab.MYBETS, NavigationTab.OFFERS),
            tabBar.subviews.map { (it as BaseTabItem<*>).tabType })
    }
}
