/*
 * Checks the activation of an offer from the members menu's offers topic against a local server.
 * After login, subscribing to the topic loads its offers into GlobalState.store, where
 * offer("5101") finds one by its offer id, starting at status "2". A card bound to that stem is
 * tapped on its title container. The test then waits until the stem looked up again reads status
 * "1", and checks the single activation body the server received.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil
import testsupport.logInAtStandInServer
import testsupport.startStandInServer

/** A paused offer of the members menu: tapping it activates it at the offers API, and the offers asked again show it active. */
@RunWith(RobolectricTestRunner::class)
class OfferActivationTest {

    private val topic = MembersMenuTopic.OFFERSTOPIC.topicValue

    /**
     * Looked up again at each call, so it sees the store's current data. Returns null while the
     * topic is missing or no child carries the id.
     */
    private fun offer(id: String) = GlobalState.store.findStem(topic)?.getChildren()
        ?.firstOrNull { it.stemData.getString(ComponentRegistry.offerIdKey()) == id }

    @Test
    fun tappingAPausedOfferActivatesIt() {
        val server = startStandInServer()
        try {
            logInAtStandInServer(server)
            // The callback ignores what it gets. The test waits on the store instead.
            GlobalState.messageHandler.subscribe(topic) {}
            idleMainUntil { offer("5101") != null }
            assertEquals("2", offer("5101")!!.stemData.getString(ComponentRegistry.statusKey()))

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val root = FrameLayout(activity)
            activity.setContentView(root)
            val card = OfferItemView(activity).apply { renderSelectButton = true; stem = offer("5101") }
            root.addView(card)
            // The title's tapHandler is present only once the card has built it, so the test waits
            // before tapping.
            idleMainUntil { card.titleContainer.tapHandler != null }
            card.titleContainer.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
            idleMainUntil { offer("5101")?.stemData?.getString(ComponentRegistry.statusKey()) == "1" }

            // Exactly one request body, with the offer's id in productId.
            assertEquals(listOf("{\"productId\":\"5101\"}"), server.received("/offersapi/activate/v2/"))
            assertEquals("1", offer("5101")!!.stemData.getString(ComponentRegistry.statusKey()))
        } finally {
            server.stop()
        }
    }
}
