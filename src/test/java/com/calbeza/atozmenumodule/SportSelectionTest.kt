/*
 * Checks who hears a sport picked through the shared A to Z broadcaster. A row-style listener is
 * added to the broadcaster and a navigation delegate to the app-wide manager before each test, and
 * both are removed after, since both are singletons that outlive the test. The rows are told of
 * every pick, while the app is told of a change only when the tab's classification actually
 * differs.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Picking a sport in the A to Z menu (AtoZMenuView.openSport hands it to the menu's shared
 * broadcaster): the tab's classification changes for the whole app, and the menu's rows hear it.
 */
@RunWith(RobolectricTestRunner::class)
class SportSelectionTest {

    private val rowsHeard = mutableListOf<String>()
    private val appHeard = mutableListOf<Pair<String?, String>>()
    private val row = object : ClassificationChangeListener {
        override fun onClassificationChanged(toClassificationId: String) { rowsHeard += toClassificationId }
    }
    private val app = object : NavigationDelegate {
        override fun onPageSelected(pageData: String, flags: Int?) {}
        // Records the previous and new classification as a pair; the previous one can be null.
        override fun onClassificationChanged(from: String?, to: String) { appHeard += from to to }
    }

    @Before
    fun start() {
        GlobalState.logger = SilentLogger
        AtoZMenuStyles.sharedStyle.addDelegate(row)
        AppNavigationManager.instance.addDelegate(app)
    }

    @After
    fun stop() {
        AtoZMenuStyles.sharedStyle.removeDelegate(row)
        AppNavigationManager.instance.removeDelegate(app)
    }

    @Test
    fun pickedSportBecomesTheTabsClassification() {
        AtoZMenuStyles.sharedStyle.selectClassification("13")

        assertEquals("13", AppNavigationManager.instance.classificationForCurrentTab)
        assertEquals("13", AtoZMenuStyles.sharedStyle.classificationId)
        assertEquals(listOf("13"), rowsHeard)
        // single() also asserts the app was told exactly once.
        assertEquals("13", appHeard.single().second)
    }

    @Test
    fun pickingTheSameSportAgainOnlyTellsTheRows() {
        AtoZMenuStyles.sharedStyle.selectClassification("1")
        // The same id again: the rows hear it a second time, the app does not.
        AtoZMenuStyles.sharedStyle.selectClassification("1")

        assertEquals(listOf("1", "1"), rowsHeard)
        assertEquals(1, appHeard.size)
    }
}
