package com.calbeza.activitylimitmodule

import android.view.View
import android.widget.TextView
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.headermodule.LoggedInView
import com.calbeza.loginmodule.LogoutModal
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.MainModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.RecordingWebView
import testsupport.assertReadable
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.openLogoutModal
import testsupport.passStartupGate
import testsupport.postAtStandInServer
import testsupport.postFromPage
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.touch
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalTime

/**
 * The inactivity timeout, from the program's start as a user of its own meets it: the sports configuration's
 * inactivity timeout (minutes) and the user's activity limit start its timers, which tell the stand-in of the user's last
 * action and read it back a minute before the limit; near the limit the page shows its alert, and past it the user
 * is logged out under the login page's inactivity modal (#LMI#). Its timers tick in real minutes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them
class InactivityTimeoutTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StubServer

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    /** The program started logged in as ivan, or on a [firstRun] with no one in (vera logs in later), with an inactivity timeout of [minutes], a 60-minute activity limit (none for nils) and the inactivity modal's [text]. */
    private fun program(minutes: Int, firstRun: Boolean = false, text: String = stubsText): MainModule {
        val data = standInDataCopy(folder)
        File(data, "http/applanguageapi/getdata.json").apply { writeText(readText().replace(stubsText, text)) }
        File(data, "users.txt").appendText("user|name=ivan|password=ivan-pass-3|pin=6677|balance=5.00|currency=GBP|uqid=u-ivan-1|messages=0|openBets=0|activityLimit=60|activityLimitTimeout=3600|authenticationMethods=\"Password\"\n" +
            "user|name=vera|password=vera-pass-4|pin=6678|balance=5.00|currency=GBP|uqid=u-vera-1|messages=0|openBets=0|activityLimit=60|activityLimitTimeout=3600|authenticationMethods=\"Password\"\n" +
            "user|name=nils|password=nils-pass-5|pin=6679|balance=5.00|currency=GBP|uqid=u-nils-1|messages=0|openBets=0|authenticationMethods=\"Password\"\n")
        File(data, "server.properties").appendText("inactivityTimeout=$minutes\n")
        // the log-out modal, besides the stand-in's inactivity modal
        File(data, "pages/login.txt").appendText("EV;ID=logout;TO=#LIM#;|\nMA;ID=logout-confirm;Ci=1;|\nPA;ID=logout-button;Ci=3;TX=logoutgo;|\n")
        server = startStandInServer(data.toPath())
        val context = RuntimeEnvironment.getApplication()
        UserPreferences.initPreferences(context)
        CookieStoreManager.getInstance().init(context)
        CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
        if (firstRun) UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
        else postAtStandInServer(server, "/loginapi/lp/login", HttpLoader.ContentType.FORM_ENCODED, "txtUNEM=ivan&txtPassword=ivan-pass-3")
        GlobalState.user.setLoggedIn(!firstRun)
        RecordingWebView.scripts.clear()
        return passStartupGate(startMainActivity().get())
    }

    private fun waitUntil(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) idleMainUntil { done() || System.currentTimeMillis() > end }
    }

    private fun received(name: String) = server.received("/sessionactivityapi/$name").size

    private val alert = NativeCallbacks.nameOf(NativeAppCallback.ShowInactivityAlert)

    private val stubsText = "You were logged out after a while without activity"

    @Test
    fun lastActionTimeIsReadAndStayingLoggedInAtTheAlertKeepsTheUserIn() {
        val page = findInTree<HomeCard>(program(2))!!.webView
        // the page takes the app's inactivity alert
        postFromPage(page, JsMessageType.CallbackRegistration.getMessageName(), alert)

        // a minute before the 2-minute limit the app reads the last action time: a minute idle, the page shows the alert
        waitUntil(150) { RecordingWebView.scripts.any { it.startsWith(alert) } }
        val read = received("getlastactiontime")
        val sent = received("setlastactiontime")
        assertTrue(read > 0)
        // it tells when the limit passes (the last action and 2 minutes): a minute or so after the server's time
        val shown = LocalTime.parse(RecordingWebView.scripts.first { it.startsWith(alert) }.substringAfter("('").substringBefore("')"))
        val ahead = Duration.between(LocalTime.parse(TextFormatter.formatTime(GlobalState.clock.getEffectiveEndTime()!!, true)), shown)
        assertTrue(Math.floorMod(ahead.seconds, 86_400L) in 10L..90L)

        postFromPage(page, JsMessageType.InactivityAlertRemainLoggedIn.getMessageName(), "")
        idleMainUntil { received("setlastactiontime") > sent }
        waitUntil(2) { false }

        // the answer is an action the app tells of, and the timers start over on the same limit
        assertEquals(sent + 1, received("setlastactiontime"))
        assertEquals(read, received("getlastactiontime"))
        assertTrue(GlobalState.user.isLoggedIn)
        assertTrue(server.received("/Members/lp/logout/default.aspx").isEmpty())
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun pastTheLimitEachUserIsLoggedOutOnceUnderTheInactivityModalWhichItsButtonCloses() {
        // ivan logs in on a first run, the form up when the tour hint comes; vera keeps the members menu open (the page's alerts close it)
        var main = program(2, firstRun = true)
        logInThroughTheHeader(main, "ivan", "ivan-pass-3", Duration.ofSeconds(9))

        // then vera again, in a program whose data has a longer text
        val longer = "You were logged out after a long while without any activity on your account; please log in again"
        for ((user, logouts, text) in listOf(Triple("ivan", 1, stubsText), Triple("vera", 2, stubsText), Triple("vera", 1, longer))) {
            if (text == longer) {
                server.stop()
                main = program(2, firstRun = true, text = longer)
            }
            if (user == "vera") logInThroughTheHeader(main, user, "vera-pass-4")
            // her header's user icon opens the menu each time none is up, a second after the last one went, until the logout
            while (user == "vera" && GlobalState.user.isLoggedIn) {
                idleMainUntil { (findInTree<LoggedInView>(main)?.subviews?.size ?: 0) >= 5 }
                waitUntil(1) { !GlobalState.user.isLoggedIn }
                if (PopupManager.getTopPopup() == null && GlobalState.user.isLoggedIn) touch(findInTree<LoggedInView>(main)!!.subviews.map { it as ComponentView }.single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
                idleMainUntil { PopupManager.getTopPopup() != null || !GlobalState.user.isLoggedIn }
                idleMainUntil { PopupManager.getTopPopup() == null || !GlobalState.user.isLoggedIn }
            }
            // the first modal with its text and button, over the log-out modal (#LIM#) that the login page also holds
            waitUntil(200) { ((PopupManager.getTopPopup() as? LogoutModal)?.children?.firstOrNull() as? ComponentView)?.children?.size == 2 }
            val modal = PopupManager.getTopPopup() as LogoutModal
            val confirm = modal.children.single() as LogoutModal.ConfirmLogoutModal

            assertTrue(modal.showInactivityLogoutModal)
            assertEquals(listOf("inactiveout", "inactiveok"), confirm.children.map { (it as StemView).stem!!.stemData.getString(ComponentRegistry.text) })
            // its text wrapped, every line within the field and above the button
            val (textView, button) = confirm.children.map { it as ComponentView }
            val field = (textView as LogoutModal.SecondAltLogoutModal).text
            val lines = { field.label.layout?.let { it.lineCount * field.label.lineHeight } ?: 0 }
            val whole = { field.text == text && lines() in 1..field.label.height && ComponentView.scaleValue(textView.y + field.y) + lines() <= ComponentView.scaleValue(button.y) }
            idleMainUntil(whole)
            assertTrue("'${field.text}': ${field.label.layout?.lineCount} lines in ${field.label.width}x${field.label.height}, the button at ${button.y}", whole())
            // its text on its box, and its button's label on the button, readable once faded in
            idleMainUntil { modal.alpha == 1f }
            confirm.children.forEach { assertReadable(findInTree<TextView>(it as View)!!) }
            tap(button)
            idleMainUntil { !PopupManager.isPopupShown(modal) }
            waitUntil(2) { false }
            assertFalse(PopupManager.isPopupShown(modal))
            assertFalse(GlobalState.user.isLoggedIn)
            assertEquals(logouts, server.received("/Members/lp/logout/default.aspx").size)
        }
    }

    @Test
    fun stayingLoggedInWithNoTimeoutStartsNoTimers() {
        // an activity limit but no inactivity timeout: the answer comes with no timer running
        postFromPage(findInTree<HomeCard>(program(0))!!.webView, JsMessageType.InactivityAlertRemainLoggedIn.getMessageName(), "")
        waitUntil(3) { false }

        assertEquals(0, received("getlastactiontime"))
        assertTrue(GlobalState.user.isLoggedIn)
    }

    @Test
    fun afterAnAnsweredAlertALogoutLeavesNoTimerForTheNextUserWithoutALimit() {
        val main = program(2, firstRun = true)
        val page = findInTree<HomeCard>(main)!!.webView
        // the header's user icon opens the members menu, whose log-out row shows the log-out modal, whose button logs out
        fun logOut() {
            val modal = openLogoutModal(main)
            idleMainUntil { (modal.children.firstOrNull() as? ComponentView)?.children?.size == 1 }
            tap((modal.children.single() as ComponentView).children.single() as ComponentView)
            idleMainUntil { !GlobalState.user.isLoggedIn }
        }
        // ivan answers the inactivity alert, then the reality check, and logs out; nils, who has no limit, logs in next
        for ((answer, typing) in listOf(JsMessageType.InactivityAlertRemainLoggedIn to 9L, JsMessageType.ActivityLimitRemainLoggedIn to 0L)) {
            logInThroughTheHeader(main, "ivan", "ivan-pass-3", Duration.ofSeconds(typing))
            postFromPage(page, answer.getMessageName(), "")
            logOut()
            logInThroughTheHeader(main, "nils", "nils-pass-5")
            val reads = received("getlastactiontime")
            // idle past a minute: ivan's timers, had they run on, would have read his last action time, to log him out
            waitUntil(65) { received("getlastactiontime") > reads }
            assertEquals(answer.name, reads, received("getlastactiontime"))
            assertTrue(GlobalState.user.isLoggedIn)
            logOut()
        }
    }
}
