/*
 * Builds the alerts section and its switch items in a plain activity and taps the switches. Each
 * tap leads to a setglobalalerts request, whose "Flag" value is read with a regex; the values are
 * masks where free bets are 4, auto cash-out 1 and payment notifications 16. Each test starts its
 * own StubServer and stops it in finally. The last test runs the whole main screen instead: it
 * logs in, opens and leaves the alerts tab, logs out, and then checks that a page's match-alert
 * message asks the server nothing.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.headermodule.LoggedInView
import com.calbeza.mainmodule.HomeCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.touch

/** The members menu's alerts section: each alert switch switched on or off sends the device's whole alert mask; the section hears page alert updates while the menu keeps it. */
@RunWith(RobolectricTestRunner::class)
class AlertsSectionTest {

    /** The section and two of its switches on screen, once the section has the server's first answer (it fades in then), which would otherwise reset a switch made before it. */
    private fun alertsOnScreen(): Triple<AlertsSection, AlertsSection.FreeBetsAlertItem, AlertsSection.AutoCashoutAlertItem> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.initPreferences(activity)
        // The device reports notifications enabled, the state these switches are tested in.
        shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(true)
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val section = AlertsSection(activity)
        val freeBets = AlertsSection.FreeBetsAlertItem(activity, section)
        val cashOut = AlertsSection.AutoCashoutAlertItem(activity, section)
        root.addView(section)
        root.addView(freeBets)
        root.addView(cashOut)
        // Both items must hold their setting and the section must be faded in; a tap before this
        // could be undone by the first answer.
        idleMainUntil { freeBets.globalAlertsSetting != null && cashOut.globalAlertsSetting != null && section.alpha == 1f }
        return Triple(section, freeBets, cashOut)
    }

    @Test
    fun switchingAlertsOnAndOffSendsTheAlertMask() {
        val server = startStandInServer()
        try {
            val (_, freeBets, cashOut) = alertsOnScreen()

            fun tap(item: AlertsSection.GlobalAlertSwitchItem, posts: Int) {
                // Calls the switch's tapHandler directly with an ACTION_UP tap at (1, 1), then
                // waits for the posts-th request, so each tap's request is counted before the next
                // tap.
                item.switchButton.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
                idleMainUntil { server.received("/pushnotificationsapi/setglobalalerts").size == posts }
            }
            // Traced: free bets on gives 4, cash-out on gives 4 + 1 = 5, and free bets off again
            // leaves 1.
            tap(freeBets, 1)
            tap(cashOut, 2)
            tap(freeBets, 3)

            // free bets 4, auto cash-out 1
            assertEquals(listOf("4", "5", "1"), server.received("/pushnotificationsapi/setglobalalerts")
                .map { Regex("\"Flag\":(\\d+)").find(it)!!.groupValues[1] })
        } finally {
            server.stop()
        }
    }

    @Test
    fun switchingOffACategoryThatIsOffKeepsTheAlertMask() {
        val server = startStandInServer()
        try {
            val (section, freeBets, cashOut) = alertsOnScreen()

            freeBets.switchButton.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
            idleMainUntil { server.received("/pushnotificationsapi/setglobalalerts").size == 1 }
            // auto cash-out, never on, reported off (as a hidden payment-notifications row reports its own)
            section.onToggled(false, cashOut)
            // The off report for a category that was never on still sends a request, but it clears
            // a bit that was never set.
            idleMainUntil { server.received("/pushnotificationsapi/setglobalalerts").size == 2 }

            assertEquals(listOf("4", "4"), server.received("/pushnotificationsapi/setglobalalerts")
                .map { Regex("\"Flag\":(\\d+)").find(it)!!.groupValues[1] })
        } finally {
            server.stop()
        }
    }

    @Test
    fun thePaymentRowHiddenByTheConfigReportsOffOnceAndShownAgainSwitchesOnAtTheNextTap() {
        val server = startStandInServer()
        try {
            val (section, _, _) = alertsOnScreen()
            // The payment row is built on its own and placed beside the section under the same
            // parent.
            val payment = AlertsSection.PaymentNotificationsAlertItem(section.context, section)
            (section.parent as FrameLayout).addView(payment)
            idleMainUntil { payment.globalAlertsSetting != null }
            // the session's config pushes a new PaymentNotifications value, as ConfigStore tells its listeners
            fun config(value: String) {
                GlobalState.session!!.setValue(ConfigKey.PaymentNotifications.key, value)
                // The item reads the value back from the session; the empty TopicStem and
                // AttributeBlock only satisfy the listener call.
                payment.onConfigUpdated(TopicStem(), AttributeBlock())
            }
            fun flags() = server.received("/pushnotificationsapi/setglobalalerts").map { Regex("\"Flag\":(\\d+)").find(it)!!.groupValues[1] }

            // This tap switches payment notifications on, giving flag 16.
            tap(payment.switchButton)
            idleMainUntil { flags().size == 1 }
            config("0")
            // The repeated "0" hides the row again, but the expected list allows only one off
            // report, "0".
            config("0")
            idleMainUntil { flags().size == 2 }
            // Showing the row again sends nothing by itself; the next tap switches it on, giving
            // 16 once more.
            config("1")
            tap(payment.switchButton)
            idleMainUntil { flags().size >= 3 }

            // payment notifications 16
            assertEquals(listOf("16", "0", "16"), flags())
        } finally {
            // Clearing the config value keeps it from reaching later tests through the shared
            // session.
            GlobalState.session!!.setValue(ConfigKey.PaymentNotifications.key, null)
            server.stop()
        }
    }

    @Test
    fun theAlertsTabDroppedAtLogOutNoLongerAsksForTheAlerts() {
        val server = startStandInServer()
        try {
            val main = passStartupGate(startMainActivity().get())
            logInThroughTheHeader(main, "mira", "mira-pass-1")
            // At least five header subviews means the logged-in header is built, including the
            // user icon touched next.
            idleMainUntil { (findInTree<LoggedInView>(main)?.subviews?.size ?: 0) >= 5 }
            // the user icon opens the menu; its alerts tab shows mira's alerts, then the account tab's log-out row
            touch(findInTree<LoggedInView>(main)!!.subviews.map { it as ComponentView }.single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
            // y == 0 means the menu has finished sliding in.
            idleMainUntil { (PopupManager.getTopPopup() as? MembersMenuModule)?.y == 0f }
            val menu = PopupManager.getTopPopup() as MembersMenuModule
            val tabs = findInTree<MembersMenuBar>(menu)!!.subviews.filterIsInstance<MembersMenuSelectable>()
            touch(tabs.single { it.topicId == "alerts" } as ComponentView)
            // An alpha of 1 means the section got its getglobalalerts answer while it was on
            // screen.
            idleMainUntil { findInTree<AlertsSection>(menu)?.alpha == 1f }
            touch(tabs.single { it.topicId == "account" } as ComponentView)
            idleMainUntil { findInTree<LogoutMenuItem>(menu) != null }
            tap(findInTree<LogoutMenuItem>(menu)!!)
            idleMainUntil { findInTree<LoggedInView>(main) == null }
            // This count is taken after log-out, so any later getglobalalerts request would show
            // up as a difference.
            val asked = server.received("/pushnotificationsapi/getglobalalerts").size

            // a page's match alert switched off
            postFromPage(findInTree<HomeCard>(main)!!.webView, JsMessageType.MatchAlertsUpdated.getMessageName(),
                """{"ClassificationId":5,"Timeout":0,"Subscriptions":[{"alertKey":"goals","alertTypes":0,"inPlayFixtureId":301}]}""")
            // Idles the main looper for two seconds of uptime, which gives a section still
            // listening time to ask again.
            val until = SystemClock.uptimeMillis() + 2000
            idleMainUntil { SystemClock.uptimeMillis() > until }

            assertEquals(asked, server.received("/pushnotificationsapi/getglobalalerts").size)
        } finally {
            // The shared user state is reset even when an assert fails.
            GlobalState.user.setLoggedIn(false)
            server.stop()
        }
    }
}
