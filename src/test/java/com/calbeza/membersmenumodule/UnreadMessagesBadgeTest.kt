package com.calbeza.membersmenumodule

import android.view.MotionEvent
import android.view.View
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.LoggedInView
import com.calbeza.quickdepositmodule.logInDemo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer

/**
 * The unread-message badge of the members menu, reached from the program's start (a class of its own, so its own JVM:
 * the started program's state broke MembersMenuTest's later set-ups in the same JVM).
 */
@RunWith(RobolectricTestRunner::class)
class UnreadMessagesBadgeTest {

    private val server = startStandInServer()

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    @Test
    fun theUsersUnreadMessagesShowOnTheBadgeOfTheMenuTheHeaderOpens() {
        // the program started logged in: the header's user icon fetches the user's data and opens the menu on its account tab
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        val header = findInTree<LoggedInView>(passStartupGate(startMainActivity().get()))!!
        header.subviews.map { it as ComponentView }.single { it.javaClass == ComponentView::class.java && it.tapHandler != null }
            .tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        fun badge() = (PopupManager.getTopPopup() as? View)?.let { findInTree<MembersMenuBadgeView.BadgeCountView>(it) }
        fun count() = badge()?.let { findInTree<AutosizeTextView>(it) }?.text
        idleMainUntil { count() == "3" }

        // the demo user's messages=3 of users.txt
        assertEquals("3", count())
        assertTrue(badge()!!.visible)
    }
}
