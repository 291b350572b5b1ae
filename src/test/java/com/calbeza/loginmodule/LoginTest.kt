package com.calbeza.loginmodule

import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.LoginOutcome
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.lang.ref.WeakReference
import java.net.URL

/** Logging in and out against the stand-in server, through the login controller and the session manager. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        val context = RuntimeEnvironment.getApplication()
        // Preferences and the cookie store are set up on the application context before any
        // request, and the store's active URL points at this test's server.
        UserPreferences.initPreferences(context)
        CookieStoreManager.getInstance().init(context)
        CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
        // GlobalState outlives a single test, so the logged-in flag is reset here and the refusal
        // and logout checks start from false.
        GlobalState.lazyHandlerTwo.setLoggedIn(false)
    }

    @After
    fun stop() = server.stop()

    private fun login(action: LoginManager2.() -> Unit): LoginOutcome {
        val api = LoginManager2()
        val outcome = LoginOutcome()
        // The delegate is held only weakly; the local outcome keeps it reachable until the helper
        // returns it.
        api.delegate = WeakReference(outcome)
        api.action()
        // finished covers both answers, so the same wait serves the accepted and the refused
        // logins.
        idleMainUntil { outcome.finished }
        return outcome
    }

    @Test
    fun passwordLoginLogsTheUserIn() {
        val outcome = login { loginWithCredentials("demo", "demo-pass-1", false) }

        assertNotNull(outcome.loggedIn)
        assertTrue(GlobalState.lazyHandlerTwo.isLoggedIn)
        assertEquals("demo", GlobalState.lazyHandlerTwo.username)
        // the session token of the reply is the pstk cookie the later requests carry
        assertEquals(outcome.accepted!!.sessionId, CookieStoreManager.getInstance().getSessionToken())
    }

    @Test
    fun wrongPasswordGivesTheServersMessage() {
        val outcome = login { loginWithCredentials("demo", "not-the-password", false) }

        assertTrue(outcome.refused)
        assertEquals("The user name or password is not correct.", outcome.refusal!!.msg)
        assertNull(outcome.loggedIn)
        assertFalse(GlobalState.lazyHandlerTwo.isLoggedIn)
    }

    @Test
    fun logoutEndsTheSession() {
        val session = login { loginWithCredentials("demo", "demo-pass-1", false) }.accepted!!.sessionId
        // the reply's session cookie is stored off the main thread: log out once it is there
        idleMainUntil { CookieStoreManager.getInstance().getSessionToken() == session }
        val api = LoginManager2()
        SessionManager.instance.setLoginApi(api)

        SessionManager.instance.logout()
        idleMainUntil { !GlobalState.lazyHandlerTwo.isLoggedIn }

        assertFalse(GlobalState.lazyHandlerTwo.isLoggedIn)
        // One logout call leads to exactly one request to the members logout page.
        assertEquals(1, server.received("/Members/lp/logout/default.aspx").size)
    }

    @Test
    fun inactivityPastTheLimitLogsTheUserOut() {
        val session = login { loginWithCredentials("demo", "demo-pass-1", false) }.accepted!!.sessionId
        // the reply's session cookie is stored off the main thread: log out once it is there
        idleMainUntil { CookieStoreManager.getInstance().getSessionToken() == session }
        SessionManager.instance.setLoginApi(LoginManager2())

        // the inactivity limit ran out and the server set no logout modal (#LIM#)
        InactivityLimitController().handleInactivityExpired()
        // Expiry alone ends the session, and the same single request to the logout page is checked
        // as for an explicit logout.
        idleMainUntil { !GlobalState.lazyHandlerTwo.isLoggedIn }

        assertFalse(GlobalState.lazyHandlerTwo.isLoggedIn)
        assertEquals(1, server.received("/Members/lp/logout/default.aspx").size)
    }

    @Test
    fun aSecondLoginWhileOneRunsIsDropped() {
        val api = LoginManager2()
        val outcome = LoginOutcome()
        api.delegate = WeakReference(outcome)
        api.loginWithCredentials("demo", "demo-pass-1", false)
        // The second call comes while the first is still in flight on the same manager, so only
        // one login request reaches the server.
        api.loginWithCredentials("demo", "demo-pass-1", false)
        idleMainUntil { outcome.finished }

        assertEquals(1, server.received("/loginapi/lp/login").size)
    }
}
