/*
 * Logs in with credentials against a local server, sets up a passcode for the device, and checks
 * that switching the passcode row off sends the login's standard token back. The order matters.
 * Preferences and the cookie store are set up and aimed at the server before login. The login
 * reply and its session token must both be in place before setpin is posted. The session must
 * report a passcode before the row is built and tapped. The expected revert body is built from the
 * same login reply.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.loginmodule.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.LoginOutcome
import testsupport.idleMainUntil
import testsupport.postAtStandInServer
import testsupport.startStandInServer
import java.lang.ref.WeakReference
import java.net.URL

/** The members menu's passcode switch: switched off, the app gives the passcode token back to the server. */
@RunWith(RobolectricTestRunner::class)
class PasscodeToggleTest {

    @Test
    fun switchingPasscodeOffRevertsTheToken() {
        val server = startStandInServer()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            UserPreferences.initPreferences(activity)
            CookieStoreManager.getInstance().init(activity)
            // The wait below compares the session token from this store, so the store is
            // initialised and aimed at the server before login.
            CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
            val form = LoginOutcome()
            LoginManager2().apply {
                // The delegate is held weakly. form stays referenced by the test, so the reply
                // stays reachable.
                delegate = WeakReference(form)
                loginWithCredentials("demo", "demo-pass-1", true)
            }
            // Requires both the accepted reply and a stored session token equal to its sessionId
            // before setpin is posted.
            idleMainUntil { form.accepted != null && CookieStoreManager.getInstance().getSessionToken() == form.accepted!!.sessionId }
            val reply = form.accepted!!
            // passcode login is on: a passcode set up for the device, which the members host then names in the aaat cookie
            postAtStandInServer(server, "/moswrapperapi/setpin", HttpLoader.ContentType.TEXT_JSON,
                "{\"pin\":\"2468\",\"DeviceId\":\"${reply.deviceId}\",\"StandardAuthenticationToken\":\"${reply.standardAtTkn}\",\"AuthenticationMethod\":\"Pin\"}")
            // Resets the auth-checked flag, then calls checkAutoLogin. The row is built only after
            // hasPasscode turns true.
            SessionManager.instance.setAuthChecked(false)
            SessionManager.instance.checkAutoLogin()
            idleMainUntil { SessionManager.instance.hasPasscode }
            val root = FrameLayout(activity)
            activity.setContentView(root)
            val row = PasscodeToggle(activity)
            root.addView(row)
            // The switch's tapHandler is present only once the row has built it.
            idleMainUntil { row.switchButton.tapHandler != null }

            row.switchButton.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
            idleMainUntil { server.received("/moswrapperapi/revertauthorisationtoken").isNotEmpty() }

            // Token and device id come from the login reply, so the expected body holds no fixed
            // values.
            assertEquals(listOf("{\"AuthenticationToken\":\"${reply.standardAtTkn}\",\"DeviceId\":\"${reply.deviceId}\"}"),
                server.received("/moswrapperapi/revertauthorisationtoken"))
        } finally {
            server.stop()
        }
    }
}
