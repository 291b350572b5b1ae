package com.calbeza.openaccountmodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Refer-a-friend terms: tapping the terms line of the registration fetches them from the members server and shows them. */
@RunWith(RobolectricTestRunner::class)
class ReferralTermsTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    private lateinit var screen: OpenAccountView2

    @Before
    fun start() {
        server = startStandInServer()
        openAccountHost().let { root = it.first; screen = it.second }
        root.addView(screen)
    }

    @After
    fun stop() = server.stop()

    /**
     * Collects every InfoPopupView in pre-order, including the view itself.
     */
    private fun popups(view: View): List<InfoPopupView> =
        (if (view is InfoPopupView) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { popups(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun tapOnTheTermsFetchesAndShowsThem() {
        val terms = FieldReferAFriendTerms(root.context).also {
            it.stem = TopicStem().also { s -> s.stemData = AttributeBlock().apply { putString(ComponentRegistry.labelKey, "Referral terms") } }
        }
        root.addView(terms)
        idleMainUntil { true }

        val now = SystemClock.uptimeMillis()
        terms.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        // Searches from rootView, the top of the window, since the popup need not be under root.
        idleMainUntil { popups(root.rootView).isNotEmpty() }

        // Exactly one fetch is made for the single tap.
        assertEquals(1, server.received("/openaccountapi/getrafterms").size)
        assertEquals(1, popups(root.rootView).size)
        assertEquals("Stand-in refer-a-friend terms.", popups(root.rootView).single().body.text.toString())
    }
}
