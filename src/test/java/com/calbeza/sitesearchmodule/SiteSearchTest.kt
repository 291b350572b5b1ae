/*
 * Exercises SearchController, SiteSearchView, RecentSearchesView and SiteSearchPreferences against
 * a stub server that is started before each test and stopped after it. Each test attaches views to
 * a FrameLayout root in a fresh activity, with UserPreferences initialised and its additional
 * prefs emptied. The tests then read what the controller hands to the SearchCallback. Submitted
 * terms are recorded in order and clear calls are counted, so a test can assert both what was
 * searched and how often.
 */
package com.calbeza.sitesearchmodule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Site search: the search bar, the example searches from the search config and the recent searches. */
@RunWith(RobolectricTestRunner::class)
class SiteSearchTest {

    /**
     * A new server for each test, stopped in stop().
     */
    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    /**
     * Terms passed to onSearchSubmitted, in arrival order.
     */
    private val submitted = mutableListOf<String>()
    /**
     * Number of onClear calls.
     */
    private var cleared = 0

    /** What the search card hears from the controller (SiteSearchCard loads /AX/K^<term>/ on a submitted term). */
    private val card = object : SearchCallback {
        override fun onClose() {}
        override fun onOpen() {}
        override fun onSearchChanged(search: String) {}
        override fun onSearchSubmitted(search: String) { submitted += search }
        override fun onClear() { cleared++ }
        override fun onCancel() {}
    }

    @Before
    fun start() {
        server = startStandInServer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.initPreferences(activity)
        // Empties the in-memory additional preferences so that recent searches held in memory from
        // an earlier test are not seen.
        UserPreferences.additionalPrefs.clear()
        root = FrameLayout(activity)
        activity.setContentView(root)
    }

    @After
    fun stop() = server.stop()

    private fun show(view: View) {
        root.addView(view)
        // The condition holds from the start, so the wait ends at its first check.
        idleMainUntil { true }
    }

    /**
     * Depth-first search for the first EditText. A leaf that is not an EditText throws
     * ClassCastException on the ViewGroup cast; runCatching turns that into null so the search
     * goes on. firstNotNullOf throws NoSuchElementException when no child yields a field.
     */
    private fun editText(view: View): EditText =
        if (view is EditText) view else (0 until (view as ViewGroup).childCount).firstNotNullOf {
            runCatching { editText(view.getChildAt(it)) }.getOrNull()
        }

    /** A search controller with its bar on screen. */
    private fun shownBar() = SearchController(root.context, card).also { show(it.getSearchBarView()) }

    /**
     * Setting the field's text is the only input; no submit action is performed.
     */
    private fun SearchController.type(term: String) = editText(getSearchBarView()).setText(term)

    @Test
    fun typedTermGoesToTheCardAsASearch() {
        shownBar().type("rovers")

        // setText alone leads to exactly one submission of the term.
        assertEquals(listOf("rovers"), submitted)
    }

    @Test
    fun termShorterThanTheConfiguredMinimumIsNotSearched() {
        // The session value is a string. It is reset to null in finally so that other tests see no
        // minimum even if an assertion fails.
        GlobalState.session!!.setValue(ConfigKey.SiteSearchMinCharacters.key, "3")
        try {
            val controller = shownBar()

            // "ro" has 2 characters, under the minimum of 3, so nothing is submitted. "rov" has
            // exactly 3 and is submitted, so the minimum is inclusive.
            controller.type("ro")
            assertTrue(submitted.isEmpty())
            controller.type("rov")
            assertEquals(listOf("rov"), submitted)
        } finally {
            GlobalState.session!!.setValue(ConfigKey.SiteSearchMinCharacters.key, null)
        }
    }

    @Test
    fun examplesComeFromTheSearchConfig() {
        val controller = SearchController(root.context, card)
        // With no recent searches saved, resolveResultsView must give a SiteSearchView, or the
        // cast fails.
        val examples = controller.resolveResultsView() as SiteSearchView
        show(examples)

        // The examples arrive asynchronously, so the assertion waits until the list has entries.
        idleMainUntil { examples.searchResults.isNotEmpty() }

        assertEquals(listOf("Soccer", "Tennis", "Basketball"), examples.searchResults)
    }

    @Test
    fun recentSearchIsKeptAcrossARestart() {
        val controller = shownBar()
        controller.type("rovers")
        // saveSearchTerm stores the current term. Flushing writes it out, and emptying the memory
        // copy forces the next controller to read it back, as after a restart.
        controller.saveSearchTerm()
        UserPreferences.flushAdditionalPrefs()
        UserPreferences.additionalPrefs.clear()

        val recent = SearchController(root.context, card).resolveResultsView()

        // Once a term is saved, resolveResultsView gives the recent-searches view rather than the
        // examples.
        assertTrue(recent is RecentSearchesView)
        show(recent!!)
        assertEquals(listOf("rovers"), (recent as RecentSearchesView).searchResults)
    }

    @Test
    fun clearingRecentSearchesEmptiesThemAndTellsTheCard() {
        val controller = shownBar()
        controller.type("rovers")
        controller.saveSearchTerm()

        // Clearing must call onClear once and bring the examples view back.
        controller.clearRecentSearches()

        assertEquals(1, cleared)
        assertTrue(controller.resolveResultsView() is SiteSearchView)
    }

    @Test
    fun recentSearchesKeepTheSevenNewestWithoutRepeats() {
        val preferences = SiteSearchPreferences()
        (1..8).forEach { preferences.addSearch("term$it") }
        // Adding term1 to term8 keeps term8 down to term2, seven entries with the newest first,
        // and drops term1. Adding term5 again leaves that list unchanged, so a repeat is neither
        // moved to the front nor duplicated.
        preferences.addSearch("term5")

        assertEquals((8 downTo 2).map { "term$it" }, preferences.searches)
    }
}
