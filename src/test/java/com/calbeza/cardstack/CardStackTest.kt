package com.calbeza.cardstack

import android.content.Context
import android.os.Looper
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.mainmodule.InPlayCard
import com.calbeza.mainmodule.SportsCard
import com.calbeza.mainmodule.TabTest
import com.calbeza.mainmodule.showTab
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.time.Duration
import testsupport.idleMainUntil
import testsupport.postFromPage

/** A card pushed on a tab's stack (the sports tab's, in the running program) slides in over the tab's page and borrows its web view; closed, it gives it back. A page that moves to an open-card address ("+OC;IT=<topic>;") opens one; a card whose page finds no in-play fixture goes again. */
@RunWith(RobolectricTestRunner::class)
class CardStackTest : TabTest() {

    private class PlainCard(context: Context) : ComponentView(context), Card {
        val events = mutableListOf<String>()
        override var blackground: ComponentView? = null
        override var webView: BridgedWebView? = null
        override var customUrl: String? = null
        override var initPageData: String = ""
        override var topic: String = ""
        override var lockNavigation: Boolean = false
        override val removalNavigationURL: String = ""
        override var returningURL: String = ""
        override var returningScroll: Point2? = null
        override val allSwipeTopics: List<String> = emptyList()
        override val sideSwipeable: Boolean = true
        override val switcherMenuOpen: Boolean = false
        override val cardSwitcherColour: Color2 = Color2(0, 1f)
        override var slideState: ScrollState = ScrollState()
        override var delegate: WeakReference<CardStackListener>? = null
        override var cardstack: CardStack? = null
        override var screenshot: SnapshotCardView? = null
        override var savedSwipeTopics: SwipeTopics? = null
        override val supportsFullScreenPresentation: Boolean = false
        override var requiresPageControl: Boolean = false
        override var pageControlFeatureEnabled: Boolean = false
        override fun onCardShown() { events += "shown" }
        override fun onCardDismissed() { events += "dismissed" }
        override fun onCardReleased() { events += "released" }
        override fun navigateTo(switcherHash: String, locationHash: String) {}
        override fun getUrlForWebView(webView: WebFooterView): String = ""
        override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
            this.webView = webView
            events += "webview"
        }
        override fun createBackground(context: Context): ComponentView = ComponentView(context)
    }

    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    @Test
    fun aPushedCardIsShownOverThePageAndAClosedOneGivesItsPlaceBack() {
        // the sports tab's stack, as the program shows it
        val stack = showTab<SportsCard>(NavigationTab.SPORTS)
        val page = stack.webView
        val pagePlace = page.superview

        val card = PlainCard(stack.context)
        stack.pushCard(card)
        idle()
        assertSame(card, stack.topCard)
        assertSame(stack, card.cardstack)
        // a card without a web view of its own shows the tab's, taken from its place on the tab
        assertSame(page, card.webView)
        assertFalse(page.superview === pagePlace)
        assertEquals(listOf("webview", "shown"), card.events)

        assertTrue(stack.handleBackPressed())
        idle()
        assertNull(stack.topCard)
        assertNull(card.cardstack)
        assertEquals(listOf("webview", "shown", "dismissed", "released"), card.events)
        assertSame(pagePlace, page.superview)
        // nothing left to close
        assertFalse(stack.closeTopCard())
    }

    @Test
    fun aPageMovedToAnOpenCardAddressOpensACardOnItsTopic() {
        // the in-play tab's page, whose events open as "<page data>+OC;IT=<topic>;"
        val stack = showTab<InPlayCard>(NavigationTab.INPLAY)
        val page = stack.webView.webview
        // the page reports its new address, as the web view does when the page moves there
        shadowOf(page).webViewClient.onPageFinished(page, "http://localhost:${GlobalState.store.port}/#/IP/EV5C1+OC;IT=OV9;")
        idleMainUntil { stack.topCard != null }
        val card = stack.topCard as CardStackSection
        assertEquals("#IP#EV5C1", card.initPageData)
        assertEquals("OV9", card.topic)
        // the card, without a web view of its own, shows the tab's
        assertSame(stack.webView, card.webView)
        // it loads the url the card names: the page's address before it, up to its "+"
        assertEquals("http://localhost:${GlobalState.store.port}/#/IP/", stack.webView.currentURL)
    }

    @Test
    fun aCardWhosePageFindsNoInPlayFixtureIsRefreshedAway() {
        val stack = showTab<InPlayCard>(NavigationTab.INPLAY)
        val page = stack.webView.webview
        val base = "http://localhost:${GlobalState.store.port}/#"
        shadowOf(page).webViewClient.onPageFinished(page, "$base/IP/EV5C1+OC;IT=OV9;")
        idleMainUntil { stack.topCard != null }
        val card = stack.topCard as CardStackSection
        // the card's page (in the tab's web view it borrows) finds its in-play event gone
        postFromPage(card.webView!!, "ns_inplayeventviewmodule_app.inplayFixtureNotFound", "")
        idleMainUntil { stack.topCard == null }
        // the card has gone and the tab's page goes back to the event address, marked as the closed card's ("+CC;")
        assertNull(card.cardstack)
        assertEquals("$base/IP/EV5C1+OC;IT=OV9;+CC;", shadowOf(page).lastLoadedUrl)
    }
}
