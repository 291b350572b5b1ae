package com.calbeza.loginmodule

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.membersmenumodule.LogoutMenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.standInDataCopy
import testsupport.startStandInServer
import java.io.File

/** The log-out modal (#LIM#): a stem of the login page (#LM#) that the members menu's log-out row shows in place of logging out. */
@RunWith(RobolectricTestRunner::class)
class LogoutModalTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StubServer

    @Before
    fun start() {
        // the stand-in's login page with a log-out modal: a stem naming its topic (TO), holding a
        // confirm modal (Ci=1) with a text (Ci=2) and a log-out button (Ci=3), TX their text keys
        val data = standInDataCopy(folder)
        File(data, "pages/login.txt").appendText("EV;ID=logout;TO=#LIM#;|\nMA;ID=logout-confirm;Ci=1;|\n" +
            "PA;ID=logout-text;Ci=2;TX=logoutconfirm;|\nPA;ID=logout-button;Ci=3;TX=logout;|\n")
        server = startStandInServer(data.toPath())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun logOutRowShowsTheLoginPagesModalWhoseButtonClosesIt() {
        // the popup layer and the login page (#LM#), as the main module attaches and subscribes them
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val layer = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        root.addView(layer)
        PopupManager.attachRoot(layer)
        var loaded = false
        GlobalState.messageHandler.subscribe("#LM#", url = "/apploginapi/getdata?a=1&") { loaded = true }
        idleMainUntil { loaded }
        val tap = Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))

        LogoutMenuItem(activity).tapHandler!!(tap)
        val modal = PopupManager.getTopPopup() as LogoutModal
        idleMainUntil { (modal.children.firstOrNull() as? LogoutModal.ConfirmLogoutModal)?.children?.size == 2 }
        val confirm = modal.children.single() as LogoutModal.ConfirmLogoutModal
        assertEquals(listOf("logoutconfirm", "logout"), confirm.children.map { (it as StemView).stem!!.stemData.getString(ComponentRegistry.text) })

        (confirm.children[1] as LogoutModal.AltLogoutModal).tapHandler!!(tap)
        idleMainUntil { !PopupManager.isPopupShown(modal) }
        assertFalse(PopupManager.isPopupShown(modal))
    }
}
