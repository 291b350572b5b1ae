package com.calbeza.membersmenumodule

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil
import testsupport.logInAtStandInServer
import testsupport.startStandInServer

/** The members menu's event alerts view: it lists the user's alerts, and one closed there is gone the next time. */
@RunWith(RobolectricTestRunner::class)
class EventAlertsTest {

    private fun rows(node: LayoutNode): List<EventAlertSubscriptionView> =
        node.children.flatMap { if (it is EventAlertSubscriptionView) listOf(it) else rows(it) }

    @Test
    fun closedAlertIsNoLongerListed() {
        val server = startStandInServer()
        try {
            logInAtStandInServer(server)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            UserPreferences.initPreferences(activity)
            val root = FrameLayout(activity)
            activity.setContentView(root)
            fun open() = AlertsViewPopup(activity).also { popup ->
                root.addView(popup)
                idleMainUntil { server.received("/pushnotificationsapi/geteventalerts").isNotEmpty() && rows(popup).isNotEmpty() }
            }
            val popup = open()
            assertEquals(listOf(7001L, 7002L), rows(popup).map { it.subscription!!.subscriberId })

            // the row's close icon, then the menu hides the view: the closed alert is sent for removal
            rows(popup)[0].children.filterIsInstance<CloseIcon>().first().tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
            popup.hide()
            // the app asks for the classification's subscriptions again once the server has answered the removal
            idleMainUntil { server.received("/pushnotificationsapi/getclassificationsubscriptions").isNotEmpty() }
            root.removeView(popup)

            assertEquals(listOf(7002L), rows(open()).map { it.subscription!!.subscriberId })
        } finally {
            server.stop()
        }
    }
}
