package com.calbeza.mainmodule

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.dispatch.LoginView
import app.modal.ModalDialog
import com.calbeza.cardstack.PopupCardView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.headermodule.HeaderModule
import com.calbeza.loginmodule.SessionManager
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.logInDemo
import com.calbeza.sportsbook.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity

/**
 * The messages by which every tab's page opens a popup, here from the home tab's page. Apart from
 * TabWebMessagesTest, as the popups leave the framework's shared state (popups, viewport observers)
 * changed for the tests after them.
 */
@RunWith(RobolectricTestRunner::class)
class TabWebPopupMessagesTest : TabTest() {

    private lateinit var page: BridgedWebView

    private fun homePage(): MainModule = passStartupGate(startMainActivity().get()).also {
        page = findInTree<HomeCard>(it)!!.webView
    }

    /** Waits for the popup on screen to be what [shown] wants, closing a notice the start may put over it (the geo-compliance dialog) as a user does. */
    private fun popupOnceShown(shown: (AnimatedVisibility?) -> Boolean): AnimatedVisibility? {
        val active = { PopupManager.getActiveQueueItem()?.popupComponent }
        idleMainUntil { (active() as? ModalDialog)?.dismiss(); shown(active()) }
        return active()
    }

    @Test
    fun aQuickDepositLaunchedByThePageOpensTheQuickDepositPanel() {
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        homePage()
        postFromPage(page, JsMessageType.LaunchQuickDeposit.getMessageName(), """{"amount":"25.00","origin":2,"callback":"window.deposited"}""")
        val panel = popupOnceShown { it is QuickDepositView }
        assertTrue(panel is QuickDepositView)
        // closed and logged out again, as the other tests of the class expect
        panel!!.dismiss()
        idleMainUntil { !PopupManager.isPopupShown(panel as QuickDepositView) }
        GlobalState.user.setLoggedIn(false)
    }

    @Test
    fun membersNotificationsAskedForByThePageOpenInTheMembersPopup() {
        homePage()
        postFromPage(page, JsMessageType.RenderMembersNotification.getMessageName(), "")
        val popup = popupOnceShown { it is MembersWebPopup } as MembersWebPopup
        idleMainUntil { shadowOf(popup.webview.webview).lastLoadedUrl != null }
        assertTrue(shadowOf(popup.webview.webview).lastLoadedUrl!!.endsWith("/redirectionapi/router?pageid=2&prdid=1&platformid=" + GlobalState.user.platformId))
        // the members page reports it is done
        postFromPage(popup.webview, JsMessageType.Members.getMessageName(), """{"message":"IFRAME_COMPLETE"}""")
        // taken off the screen (the fade-out runs on frames)
        idleMainUntil { PopupManager.getActiveQueueItem()?.popupComponent !== popup }
        assertNotSame(popup, PopupManager.getActiveQueueItem()?.popupComponent)
    }

    @Test
    fun aGameLaunchedByThePageOpensInAGameCard() {
        homePage()
        val game = server.baseUrl() + "/games/launch?gameid=1"
        postFromPage(page, JsMessageType.LaunchEmbeddedGame.getMessageName(), game)
        idleMainUntil { findInTree<PopupCardView>(page.rootView)?.webView?.let { shadowOf(it.webview).lastLoadedUrl } != null }
        assertEquals(game, shadowOf(findInTree<PopupCardView>(page.rootView)!!.webView!!.webview).lastLoadedUrl)
    }

    @Test
    fun aGameSharesAPictureOfItsScreen() {
        homePage()
        postFromPage(page, JsMessageType.LaunchEmbeddedGame.getMessageName(), server.baseUrl() + "/games/launch?gameid=1")
        idleMainUntil { findInTree<PopupCardView>(page.rootView)?.webView != null }
        val game = findInTree<PopupCardView>(page.rootView)!!.webView!!
        // Robolectric's WebView keeps no frame or measure: once measured, it takes a device's size
        game.webview.measure(0, 0)
        listOf("mRight", "mBottom", "mMeasuredHeight").forEach { ReflectionHelpers.setField(game.webview, it, 100) }

        postFromPage(game, JsMessageType.Gaming.getMessageName(), """{"message":"Gaming_ShareScreen","x":"0","y":"0","w":"10","h":"10","text":"My game"}""")
        var chooser: Intent? = null
        idleMainUntil { chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My game", send.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        assertEquals(RuntimeEnvironment.getApplication().packageName + ".fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun aLoginLaunchedByThePageSlidesInTheLoginPanelAndOpensTheLoginForm() {
        val main = homePage()
        // a launch while no activity is current shows nothing, and leaves the next launch free
        val activity = App.currentActivity
        App.currentActivity = null
        postFromPage(page, JsMessageType.LaunchNativeLogin.getMessageName(), "")
        shadowOf(Looper.getMainLooper()).idle()
        App.currentActivity = activity
        postFromPage(page, JsMessageType.LaunchNativeLogin.getMessageName(), "")
        // the panel with the header slides in over the page and asks for the login
        assertTrue(popupOnceShown { it is LoginView } is LoginView)
        assertTrue((main.children[1] as HeaderModule).isShown)
        // closed again, as the other tests of the class expect
        SessionManager.instance.reset()
        idleMainUntil { PopupManager.getActiveQueueItem()?.popupComponent !is LoginView }
    }
}
