package com.calbeza.mainmodule

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.calbeza.cardstack.FullWebviewOfferCard
import com.calbeza.cardstack.OffersCard
import com.calbeza.cardstack.PopupCardView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import config.ConfigStore
import testsupport.findInTree
import org.junit.Assert.assertNotNull
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.PopupManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.cardOpenedBy
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.RecordingWebView
import testsupport.startMainActivity
import java.net.URLEncoder
import java.time.Duration

/** A page link goes through the card routes of the stand-in's card config to its behaviour: offer cards, a game card, an external browser, a link field opened by another app, members popups. (The open-account route: MainScreenTest, the header's Join.) */
@RunWith(RobolectricTestRunner::class)
class CardRoutesTest : TabTest() {

    /** Opens [url] as a page link; answers the url the members popup on screen loads. */
    private fun popupLoadingFor(url: String): String? {
        AppNavigationManager.navigateTo(url)
        val loaded = { (PopupManager.getActiveQueueItem()?.popupComponent as? MembersWebPopup)?.takeIf { it.url == url && shadowOf(it.webview.webview).lastLoadedUrl != null } }
        idleMainUntil { loaded() != null }
        val page = loaded()?.let { shadowOf(it.webview.webview).lastLoadedUrl }
        // The page reports it is done and the popup goes; so do the popups that earlier tests' programs, still
        // taking page links, queued for the link (the popup manager outlives a test)
        var shown = loaded()
        while (shown != null) {
            postFromPage(shown.webview, JsMessageType.Members.getMessageName(), """{"message":"IFRAME_COMPLETE"}""")
            idleMainUntil { PopupManager.getTopPopup() !== shown }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            shown = loaded()
        }
        return page
    }

    @Test
    fun aPromosLinkOpensAFullWebviewOfferCard() {
        val url = server.baseUrl() + "/promos/5101"
        val card = cardOpenedBy<FullWebviewOfferCard>(passStartupGate(startMainActivity().get()), url)
        // the web view loads the link as the hash of its local address
        assertEquals(url, shadowOf(card.webView!!.webview).lastLoadedUrl.substringAfter("#"))
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun aPromosCardLaunchesItsGameInTheTabPage() {
        val main = passStartupGate(startMainActivity().get())
        val page = main.content!!.webView
        val launch = NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)
        WebViewMessageBridge(page).postMessage(launch) // the tab page offers its game launcher
        // a game named by its slug goes as a string, and so does a game link's name with a quote in it
        for ((message, game) in listOf(
            """{"message":"NAV_INSTANTGAMES","data":"starburst"}""" to "\"starburst\"",
            """{"message":"NAV","url":"#AS#B158#CLucky \"7\""}""" to "\"#AS#B158#CLucky \\\"7\\\"\"")) {
            val card = cardOpenedBy<FullWebviewOfferCard>(main, server.baseUrl() + "/promos/5101")
            RecordingWebView.scripts.clear()
            postFromPage(card.webView!!, JsMessageType.Extra.getMessageName(), message)
            idleMainUntil { RecordingWebView.scripts.any { it.startsWith(launch) } }
            assertEquals(listOf("$launch($game)"), RecordingWebView.scripts.filter { it.startsWith(launch) })
        }
    }

    @Test
    fun aPromotionsLinkOpensAnOffersCard() {
        val url = server.baseUrl() + "/promotions/5102"
        val card = cardOpenedBy<OffersCard>(passStartupGate(startMainActivity().get()), url)
        assertEquals(url, shadowOf(card.webView!!.webview).lastLoadedUrl.substringAfter("#"))
    }

    @Test
    fun theOffersCardsTabLinkOpensItsTab() {
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { ConfigStore.instance.isFinished() }
        val card = cardOpenedBy<OffersCard>(main, server.baseUrl() + "/promotions/5102")
        // the offer's page asks for the sports tab at a sport's page
        postFromPage(card.webView!!, JsMessageType.Extra.getMessageName(), """{"message":"NAV_TAB","tab":"sports","url":"#AS#B1#"}""")
        idleMainUntil { findInTree<SportsCard>(main) != null }
        assertEquals(NavigationTab.SPORTS, AppNavigationManager.instance.currentTab)
        assertNotNull("the sports tab is on screen", findInTree<SportsCard>(main))
    }

    @Test
    fun aGamesLinkOpensAGameCard() {
        val main = passStartupGate(startMainActivity().get())
        val game = server.baseUrl() + "/games/launch?gameid=1"
        AppNavigationManager.navigateTo(game)
        idleMainUntil { (main.content?.topCard as? PopupCardView)?.webView?.let { shadowOf(it.webview).lastLoadedUrl } != null }
        assertEquals(game, shadowOf((main.content!!.topCard as PopupCardView).webView!!.webview).lastLoadedUrl)
    }

    @Test
    fun aRegulatorsLinkOpensInTheFirstOtherBrowser() {
        val activity = startMainActivity().get()
        passStartupGate(activity)
        val page = "https://www.ordenacionjuego.es/"
        // a browser is installed
        val browserActivity = ComponentName("org.browser", "org.browser.Main")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browserActivity)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browserActivity,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https") })
        AppNavigationManager.navigateTo(page)
        var chooser: Intent? = null
        idleMainUntil { chooser = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        @Suppress("DEPRECATION")
        val browser = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(page, browser.dataString)
        assertEquals("org.browser", browser.`package`)
    }

    @Test
    fun aPageDataWithALinkFieldOpensTheLink() {
        val activity = startMainActivity().get()
        passStartupGate(activity)
        val page = "https://example.com/help"
        AppNavigationManager.navigateTo("browser|" + URLEncoder.encode(page, "UTF-8"))
        var view: Intent? = null
        idleMainUntil { view = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; view != null }
        assertEquals(page, view!!.dataString)
    }

    @Test
    fun theMembersNotificationsLinkOpensTheMembersPopup() {
        passStartupGate(startMainActivity().get())
        val url = server.baseUrl() + "/redirectionapi/router?pageid=2&prdid=1&platformid=" + GlobalState.user.platformId
        assertEquals(url, popupLoadingFor(url))
    }

    @Test
    fun anotherMembersRouterLinkOpensInAWebViewPopup() {
        passStartupGate(startMainActivity().get())
        val url = server.baseUrl() + "/redirectionapi/router?pageid=97&em=1&prdid=1&platformid=" + GlobalState.user.platformId
        assertEquals(url, popupLoadingFor(url))
    }
}
