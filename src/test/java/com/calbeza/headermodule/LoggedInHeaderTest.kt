package com.calbeza.headermodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.membersmenumodule.MembersMenuModule
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.logInDemo
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The logged-in header: the user icon opens the members menu, Deposit the quick deposit (or the deposit page). */
@RunWith(RobolectricTestRunner::class)
class LoggedInHeaderTest {

    private lateinit var server: StubServer
    private val pages = ArrayList<String>()
    private val navigation = object : NavigationDelegate {
        override fun onPageSelected(pageData: String, flags: Int?) = Unit
        override fun onPageNavigated(pageData: String, flags: Int?, offersHeaders: OffersHeaders?) { pages.add(pageData) }
    }

    @Before
    fun start() {
        server = startStandInServer()
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        CardConfigLoader.getInstance().fetchConfigs()
        idleMainUntil { CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT).isNotEmpty() }
        AppNavigationManager.addDelegate(navigation)
    }

    @After
    fun stop() {
        AppNavigationManager.removeDelegate(navigation)
        server.stop()
    }

    private fun tap(button: ComponentView) {
        val now = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }

    @Test
    fun userIconOpensTheMembersMenuAndDepositTheQuickDeposit() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val full = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // the main screen with its popup layer, as the main module lays them out
        val screen = ComponentView(activity)
        activity.addContentView(screen, full)
        val popups = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        activity.addContentView(popups, full)
        PopupManager.attachRoot(popups)
        val header = LoggedInView(activity)
        screen.addChild(header)
        idleMainUntil { header.subviews.size >= 5 }
        val buttons = header.subviews.map { it as ComponentView }.filter { it.tapHandler != null }

        tap(buttons.single { it.javaClass == ComponentView::class.java })
        idleMainUntil { PopupManager.getTopPopup() is MembersMenuModule }
        assertTrue(PopupManager.getTopPopup() is MembersMenuModule)

        tap(buttons.single { it is AttributedTextField })
        idleMainUntil { PopupManager.getTopPopup() is QuickDepositView || pages.isNotEmpty() }
        // the quick deposit panel where the member's deposit information enables it, else the deposit page
        assertTrue(PopupManager.getTopPopup() is QuickDepositView ||
            pages == listOf(CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)))
    }
}
