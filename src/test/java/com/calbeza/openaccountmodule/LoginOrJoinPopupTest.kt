package com.calbeza.openaccountmodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.startStandInServer

/** The login-or-join popup shown to logged-out users: its login button opens the login, its join button the members site. */
@RunWith(RobolectricTestRunner::class)
class LoginOrJoinPopupTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    private lateinit var popup: OpenAccountView
    private var loginOpened = false

    @Before
    fun start() {
        server = startStandInServer()
        // The login test expects the popup's tap to reach this hook on the active screen. A login
        // request therefore shows up as loginOpened turning true, not as a page.
        openAccountHost().let { root = it.first; it.second.triggerLoginModal = { loginOpened = true } }
        popup = OpenAccountView(root.context)
        popup.stem = TopicStem().also {
            it.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.title, "Log in or join")
                putString(ComponentRegistry.loginTarget, "#LO#")
                putString(ComponentRegistry.joinTarget, "join")
                // The join URL that the first test expects carries ibpid=42, taken from this
                // value.
                putString(ComponentRegistry.ibpid, "42")
            }
        }
        root.addView(popup)
        idleMainUntil { true }
    }

    @After
    fun stop() {
        server.stop()
    }

    /** The popup's buttons (the views that take taps), login first. */
    private fun buttons(view: View): List<ComponentView> =
        (if (view is ComponentView && view.tapHandler != null) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList())

    /** The pages navigated to once [button] is tapped, until one comes or the login opens. */
    private fun tap(button: ComponentView) = pagesNavigatedBy({ loginOpened }) {
        // downTime and eventTime are both now, so the event is a single instant touch-up at the
        // same point as the Tap.
        val now = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }

    @Test
    fun joinOpensTheMembersHomePageWithTheCampaignId() {
        // Index 1 is the join button because buttons walks the tree depth-first, parent before
        // children, and the login button comes first.
        val pages = tap(buttons(popup)[1])

        assertEquals(listOf("${GlobalState.getBaseUrl()}/home/mainpage.asp?ibpid=42&prd=1&lng=32&platformid=74"), pages)
        // Tapping join must not also raise the login.
        assertTrue(!loginOpened)
    }

    @Test
    fun loginTargetOpensTheLoginInsteadOfAPage() {
        val pages = tap(buttons(popup)[0])

        assertTrue(loginOpened)
        // The list is empty because pagesNavigatedBy stops once loginOpened turns true.
        assertTrue(pages.isEmpty())
    }
}
