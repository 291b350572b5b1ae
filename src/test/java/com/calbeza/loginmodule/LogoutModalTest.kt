package com.calbeza.loginmodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.MainModule
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.assertReadable
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.openLogoutModal
import testsupport.passStartupGate
import testsupport.postAtStandInServer
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.textsInTree
import java.io.File
import java.net.URL

/**
 * The log-out modals (#LIM#, stems of the login page #LM#) that the members menu's log-out row shows in place of
 * logging out, from the program's start, for a user of its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as a device draws them
class LogoutModalTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var data: File
    private var server: StubServer? = null
    private lateinit var activity: MainActivity

    @Before
    fun data() {
        // a user, and the login module's texts of the modals' keys (TX), a phone link's number between \u0001 markers
        data = standInDataCopy(folder)
        File(data, "users.txt").appendText("user|name=nora|password=nora-pass-5|pin=4455|balance=20.00|currency=GBP|uqid=u-nora-1|messages=0|openBets=0|authenticationMethods=\"Password\"\n")
        val texts = File(data, "http/applanguageapi/getdata.json")
        texts.writeText(texts.readText().replace("\"LoginModule\": {", "\"LoginModule\": {\"logoutsure\": \"Log out now?\", \"logoutgo\": \"Log out\", " +
            "\"logouthelp\": \"Call us on \\u00010800 555 0199\\u0001 for help\", "))
    }

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server?.stop()
    }

    /** The program started logged in as nora (at the stand-in's members login first), with [loginPage] rows added to the login page. */
    private fun program(loginPage: String): MainModule {
        File(data, "pages/login.txt").appendText(loginPage)
        server = startStandInServer(data.toPath())
        val context = RuntimeEnvironment.getApplication()
        UserPreferences.initPreferences(context)
        CookieStoreManager.getInstance().init(context)
        CookieStoreManager.getInstance().setActiveUrl(URL(server!!.baseUrl()))
        postAtStandInServer(server!!, "/loginapi/lp/login", HttpLoader.ContentType.FORM_ENCODED, "txtUNEM=nora&txtPassword=nora-pass-5")
        GlobalState.user.setLoggedIn(true)
        activity = startMainActivity().get()
        return passStartupGate(activity)
    }

    private fun tap(view: ComponentView, x: Float = 1f, y: Float = 1f) {
        val now = SystemClock.uptimeMillis()
        view.tapHandler!!(Tap(Point2(x, y), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)))
    }

    @Test
    fun confirmModalsLogOutLogsTheUserOutAtTheStandIn() {
        // a confirm modal (Ci=1) with a text (Ci=2) and a log-out button (Ci=3)
        val modal = openLogoutModal(program("EV;ID=logout;TO=#LIM#;|\nMA;ID=logout-confirm;Ci=1;|\n" +
            "PA;ID=logout-text;Ci=2;TX=logoutsure;|\nPA;ID=logout-button;Ci=3;TX=logoutgo;|\n"))
        idleMainUntil { (modal.children.firstOrNull() as? LogoutModal.ConfirmLogoutModal)?.children?.size == 2 }
        val confirm = modal.children.single() as LogoutModal.ConfirmLogoutModal
        assertEquals(listOf("logoutsure", "logoutgo"), confirm.children.map { (it as StemView).stem!!.stemData.getString(ComponentRegistry.text) })
        // drawn, once faded in: its text on its box, and its button's label on the button, stand out as a text must (4.5:1)
        idleMainUntil { modal.alpha == 1f && textsInTree(confirm) == listOf("Log out now?", "Log out") }
        confirm.children.forEach { assertReadable(findInTree<TextView>(it as View)!!) }

        tap(confirm.children[1] as LogoutModal.AltLogoutModal)
        idleMainUntil { !GlobalState.user.isLoggedIn }

        assertFalse(PopupManager.isPopupShown(modal))
        assertFalse(GlobalState.user.isLoggedIn)
        assertEquals(1, server!!.received("/Members/lp/logout/default.aspx").size)
    }

    @Test
    fun secondModalWithABodyGapSettlesAndItsPhoneLinkDials() {
        // a second modal (Ci=2) with a body gap (PV=5): a title, a phone link (Ci=1, its number PX) and the log-out button
        val modal = openLogoutModal(program("EV;ID=logout;TO=#LIM#;|\nMA;ID=logout-second;Ci=2;PV=5;|\n" +
            "PA;ID=logout-title;Ci=2;TX=logoutsure;|\nPA;ID=logout-phone;Ci=1;TX=logouthelp;PX=08005550199;|\nPA;ID=logout-button;Ci=3;TX=logoutgo;|\n"))
        idleMainUntil { findInTree<LogoutModal.PhoneLinkLabel>(modal)?.tapHandler != null }
        val second = modal.children.single() as LogoutModal.SecondLogoutModal
        val link = findInTree<LogoutModal.PhoneLinkLabel>(modal)!!

        // laid out once for good: its three rows with the gap between them, and the gap once more below
        assertEquals(3, second.children.size)
        assertEquals(second.children.sumOf { it.height.toDouble() }.toFloat() + 3 * 5f, second.height)
        assertEquals("Call us on 0800 555 0199 for help", link.text)
        // its title, its phone link's text and its button's label readable on the box and the button
        idleMainUntil { modal.alpha == 1f && textsInTree(second).size == 3 }
        second.children.forEach { assertReadable(findInTree<TextView>(it as View)!!) }
        // and the number, in its link colour, on the box (3:1, as a link's text stands out at the least)
        val number = link.text!!.indexOf("0800").let { it until it + "0800 555 0199".length }
        assertReadable(link.label, number, 3.0)

        // a tap on the number where the label's text shows it, once drawn (a one-line label scrolls its text into view)
        activity.window.decorView.viewTreeObserver.dispatchOnPreDraw()
        val text = link.label.layout
        val at = IntArray(2).also { link.getLocationOnScreen(it) }
        val middle = (text.getPrimaryHorizontal(number.first) + text.getPrimaryHorizontal(number.last + 1)) / 2
        tap(link, at[0] + link.label.left + middle - link.label.scrollX, at[1] + link.label.top + text.height / 2f)
        val call = shadowOf(activity).nextStartedActivity

        assertEquals("tel://08005550199", call.dataString)
    }
}
