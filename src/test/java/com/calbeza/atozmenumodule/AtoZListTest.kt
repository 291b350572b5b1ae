package com.calbeza.atozmenumodule

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.startStandInServer
import java.time.Duration

/**
 * The full A to Z list (AtoZMenuView3) fed by the page's classification stems: a row per sport,
 * and a tapped row asks the app to navigate to its sport.
 */
@RunWith(RobolectricTestRunner::class)
class AtoZListTest {

    /**
     * JUnit makes a new instance for each test, so state the authorizer must reach lives here;
     * start() clears requested and resets refuse so each test sees only its own calls.
     */
    private companion object {
        /** Sports the app was asked to navigate to (the authorizer stays registered for the run). */
        val requested = mutableListOf<String?>()
        /**
         * When true the authorizer returns false and refuses the navigation;
         * refusedNavigationLeavesTheRowClosed sets it after start() has reset it.
         */
        var refuse = false
        var registered = false
    }

    private val heard = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var list: AtoZMenuView3

    /**
     * The classification id doubles as the favourite id; hidden adds the hidden attribute as "1",
     * and such a sport is expected to get no row.
     */
    private fun sport(id: String, name: String, hidden: Boolean = false) = TopicStem().also {
        it.stemData = AttributeBlock().apply {
            putString(ComponentRegistry.CLASSIFICATION_ID, id)
            putString(ComponentRegistry.NAME, name)
            putString(ComponentRegistry.FAVOURITE_ID, id)
            if (hidden) putString(ComponentRegistry.hidden, "1")
        }
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper's clock on (the row's animations) while real-time timers fire. */
    private fun runUntil(done: () -> Boolean) {
        // Polls for at most 10 seconds, each pass moving the looper clock 20 ms and sleeping 20 ms
        // of real time. On the deadline it returns quietly and the caller's assertions fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Only direct children that are AtoZClassificationItem count, in child order, so any other
     * child views are skipped.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<AtoZClassificationItem>()

    private fun tap(row: AtoZClassificationItem) {
        // Bypasses touch dispatch with an ACTION_UP at (1,1); the !! fails the test if the row has
        // no handler.
        row.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        idle()
    }

    @Before
    fun start() {
        GlobalState.logger = SilentLogger
        requested.clear()
        refuse = false
        if (!registered) {
            // Every navigation the list asks for passes through here, so requested records it even
            // when refused.
            AppNavigationManager.instance.registerAuthorizer { _, _, pending ->
                requested += pending.getClassificationIdentifier()
                !refuse
            }
            registered = true
        }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        list = AtoZMenuView3(activity)
        list.delegate = object : OnItemTapListener {
            override fun itemSelected(item: AtoZClassificationItem) { heard += item.id }
        }
        list.stem = TopicStem().also {
            it.childList.add(sport("13", "Tennis"))
            it.childList.add(sport("1", "Football"))
            it.childList.add(sport("99", "Hidden sport", hidden = true))
        }
        // The list is attached before idling so work it posted on the main looper has run before a
        // test reads its rows.
        root.addView(list)
        idle()
    }

    @Test
    fun tappedSportIsNavigatedTo() {
        // Tennis before Football shows the rows keep the stems' order rather than sorting by name
        // or id; "99" is absent because it is hidden.
        assertEquals(listOf("13", "1"), rows().map { it.id })

        val tennis = rows().first()
        tap(tennis)

        assertEquals(listOf<String?>("13"), requested)
        assertTrue(tennis.active)
        assertTrue(AtoZMenuController.atoZMenuOpen)
        assertEquals(listOf("13"), heard)
    }

    @Test
    fun refusedNavigationLeavesTheRowClosed() {
        refuse = true
        val football = rows().last()
        tap(football)

        assertEquals(listOf<String?>("1"), requested)
        // A refused navigation is still recorded, but the row stays inactive and the delegate
        // hears nothing.
        assertFalse(football.active)
        assertTrue(heard.isEmpty())
    }

    @Test
    fun heldSportBecomesAFavouriteKeptAndSentToTheServer() {
        val server = startStandInServer()
        try {
            UserPreferences.initPreferences(activity)
            // a logged-in user's preferences are kept on the server too
            GlobalState.user.setLoggedIn(true)
            val tennis = rows().first()
            // A touch-down with no matching up is the hold; the poll below advances the looper
            // until the held row's timers have fired and reached the server.
            AtoZClassificationItem.ClassificationTouchListener(tennis)
                .onTouch(tennis, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            runUntil { server.received("/userpreferencesapi/update").isNotEmpty() }

            assertTrue(tennis.favourited)
            // The favourites are kept as a bracketed list of ids, "[13]" for the one held sport.
            assertEquals("[13]", UserPreferences.userPreferences!!.getString(PreferenceKey.FAVORITED_CLASSIFICATIONS.settingKey, null))
            assertEquals(listOf("lhsf=13"), server.received("/userpreferencesapi/update"))
        } finally {
            server.stop()
        }
    }
}
