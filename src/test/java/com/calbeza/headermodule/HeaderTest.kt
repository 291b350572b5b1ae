package com.calbeza.headermodule

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.membersmenumodule.MembersMenuModule
import com.calbeza.loginmodule.SessionManager
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.CvvInputField
import com.calbeza.quickdepositmodule.QuickDepositView3
import com.calbeza.quickdepositmodule.QuickDepositWebView
import com.calbeza.quickdepositmodule.logInDemo
import com.calbeza.sportsbook.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.restartStandInServerWith
import testsupport.pagesNavigatedBy
import testsupport.pressBack
import testsupport.restartFrameTicker
import testsupport.startStandInServer
import testsupport.startMainActivity

/**
 * The header: Log in asks for the login, Join opens the open-account page, Offers the offers page with its count, the
 * promo banner its link; logged in, the user icon opens the members menu and Deposit the quick deposit (or the deposit page),
 * and, logged in through the form, the deposit iframe when the pushed config asks for it; Deposit tapped again at once
 * after a deposit closed the panel slides it in whole.
 */
@RunWith(RobolectricTestRunner::class)
class HeaderTest {

    private lateinit var server: StubServer

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var root: FrameLayout

    @Before
    fun start() {
        server = startStandInServer()
        // frames run again after a test that started the program (its last frame was left pending)
        restartFrameTicker()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.initPreferences(activity)
        root = FrameLayout(activity)
        activity.setContentView(root)
        // The header's links come from the card config, as the program loads it at start
        CardConfigLoader.getInstance().fetchConfigs()
        // (an earlier test's config, with its server's address, holds until this one arrives)
        idleMainUntil { CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT).startsWith(server.baseUrl()) }
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun tap(button: ComponentView) {
        val now = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }

    @Test
    fun logInAsksForTheLoginAndJoinOpensTheOpenAccountPage() {
        var loginAsked = false
        val header = HeaderView2(root.context)
        header.delegate = object : HeaderDelegate { override fun onLoginRequested() { loginAsked = true } }
        root.addView(header)
        idleMainUntil { header.subviews.isNotEmpty() }

        val pages = pagesNavigatedBy {
            tap(header.subviews.filterIsInstance<LoginButton>().single())
            assertTrue(loginAsked)
            // logged out, Join shows its label whole (the button was narrower than its label)
            header.subviews.filterIsInstance<JoinButton>().single().let { assertTrue(it.globalRect.contains(it.label.globalRect)) }

            tap(header.subviews.filterIsInstance<JoinButton>().single())
            // the page opens after the header's colour change (0.3 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        assertEquals(listOf(CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT) + "&pd=%23%2FOA%2F"), pages)
    }

    @Test
    fun offersButtonShowsAPositiveCountAndOpensTheOffersPage() {
        val offers = OffersHeaderButton(root.context)
        root.addView(offers)
        idleMainUntil { offers.subviews.isNotEmpty() }
        val badge = offers.subviews.filterIsInstance<CountBadge>().single()

        offers.setCount("3")
        assertTrue(badge.visible)
        // the page's count is text: no number, or none left, hides the badge
        offers.setCount("none")
        assertFalse(badge.visible)

        val pages = pagesNavigatedBy { tap(offers) }
        assertEquals(listOf(CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)), pages)
    }

    @Test
    fun promoBannerLoadsItsImageInTheUsersLanguageAndOpensItsLink() {
        val banner = PromoBannerView(root.context)
        // the #HI# stem the header gives it
        banner.stem = TopicStem().also {
            it.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.lazyUrlTemplate, "/promo/banner-{LID}.png")
                putString(ComponentRegistry.lazyLinkUrlKey, "https://promo.example/today")
            }
        }
        root.addView(banner)
        idleMainUntil { server.received("/promo/banner-${GlobalState.user.languageId}.png").isNotEmpty() }
        assertEquals(1, server.received("/promo/banner-${GlobalState.user.languageId}.png").size)

        val pages = pagesNavigatedBy { tap(banner) }
        assertEquals(listOf("https://promo.example/today"), pages)
    }

    @Test
    fun promoBannerChangedWhileItsImageLoadsShowsOnlyTheNewImage() {
        val banner = PromoBannerView(root.context)
        root.addView(banner)
        // the header's data gives the banner a new image before the first one is in
        for (version in 1..2) {
            banner.stem = TopicStem().also {
                it.stemData = AttributeBlock().apply { putString(ComponentRegistry.lazyUrlTemplate, "/betshare/badgex3.png?v=$version") }
            }
        }
        idleMainUntil { server.received("/betshare/badgex3.png").size == 2 && banner.subviews.isNotEmpty() }
        // both replies in and handled
        val until = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(1, banner.subviews.filterIsInstance<BitmapImageView>().size)
    }

    @Test
    fun userIconOpensTheMembersMenuAndDepositTheQuickDeposit() {
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        // the program's activity: the logged-in view is injected through the app's graph from it
        val activity = startMainActivity().get()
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
        // its close button takes the menu away before Deposit
        tap(buttons.single { it is CornerMarkerView })
        idleMainUntil { !PopupManager.hasPopups() }

        pagesNavigatedBy({ PopupManager.getTopPopup() is QuickDepositView }) { tap(buttons.single { it is AttributedTextField }) }
        // the member's deposit information enables quick deposit: its panel, not the deposit page
        assertTrue(PopupManager.getTopPopup() is QuickDepositView)
    }

    @Test
    fun aUserLoggedInThroughTheFormGetsThePushedConfigsDepositIframe() {
        // the pushed config turns the deposit iframe on (P_CONFIG_QDIE=1)
        server = restartStandInServerWith(server, folder, "pages/config.txt") { it.replace("F|IN;ID=CONFIG;|", "F|IN;ID=CONFIG;|LI;ID=qdie;TO=P_CONFIG_QDIE;VU=1;|") }
        val main = passStartupGate(startMainActivity().get())
        logInThroughTheHeader(main, "demo", "demo-pass-1")

        idleMainUntil { findInTree<LoggedInView>(main)?.subviews?.any { it is AttributedTextField } == true }
        tap(findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as ComponentView)
        idleMainUntil { PopupManager.getTopPopup() is QuickDepositWebView }
        GlobalState.user.setLoggedIn(false)
        assertTrue(PopupManager.getTopPopup() is QuickDepositWebView)
    }

    @Test
    fun depositTappedAgainAtOnceAfterADepositSlidesThePanelInWhole() {
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val main = passStartupGate(startMainActivity().get())
        for (user in listOf("olek", "mira")) {
            logInThroughTheHeader(main, user, "$user-pass-1")
            idleMainUntil { findInTree<LoggedInView>(main)?.subviews?.any { it is AttributedTextField } == true }
            val deposit = findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as ComponentView
            tap(deposit)
            idleMainUntil { PopupManager.getTopPopup() is QuickDepositView }
            val panel = PopupManager.getTopPopup() as QuickDepositView
            repeat(2) {
                idleMainUntil { panel.y == 0f && findInTree<CvvInputField>(panel) != null }
                findInTree<TextFieldView>(panel)!!.text = "10"
                findInTree<CvvInputField>(panel)!!.text = "123"
                tap(findInTree<QuickDepositView3>(panel)!!)
                // the deposit made, the panel closes; Deposit tapped again on that frame, before the clock moves on
                idleMainUntil { !PopupManager.isPopupShown(panel) }
                tap(deposit)
                val until = System.currentTimeMillis() + 10_000
                while (!(PopupManager.isPopupShown(panel) && panel.y == -panel.height) && System.currentTimeMillis() < until) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
                // from above the screen the panel slides down under the header, whole
                idleMainUntil { panel.y == 0f }
                assertEquals(Rect(0, 94, 320, 94 + panel.height.toInt()), panel.globalRect)
            }
            pressBack(panel)
            idleMainUntil { !PopupManager.isPopupShown(panel) }
            SessionManager.instance.logout()
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
        assertEquals(4, server.received("/moswrapperapi/processquickdepositasync").size)
    }
}
