/*
 * Shows an offer page full-screen in a web view and acts on JSON messages the page posts. JsBridge
 * decodes each message into FullWebviewOffersPayload and, by its message field, opens sharing,
 * shows the login overlay, or closes the top card and moves to a tab, URL or game through
 * WebViewCard.sharedCardRef. For instant games the id is kept in gameID, and onContentChanged,
 * reached through the navigation delegate added in onFirstAttach, launches it in the current
 * stack's web view and then clears it. onCardActivated removes the bridge and the delegate and
 * destroys the web view.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserEvent
import com.calbeza.mainmodule.CasinoWebsiteView
import com.calbeza.sharemodule.ShareModule
import logfields.LogFieldFactory
import logging.LogLevel
import app.launcher.LoginModuleHook
import app.theme.ThemePresets
import org.json.JSONObject

open class FullWebviewOfferCard(context: Context) : WebViewCard(context), NavigationDelegate {

    override var cardstack: CardStack? = null
    override var pageControlFeatureEnabled = false
    override var requiresPageControl = false
    var gameID: String? = null
    /**
     * Set from footer.y when the web view attaches and reapplied to the footer on each scroll;
     * while it is null, each scroll registers another app-size observer.
     */
    private var footerY: Float? = null

    override val allSwipeTopics: List<String> = emptyList()

    /**
     * Every field is optional; each message case reads only the fields it needs and stops handling
     * when one is missing.
     */
    @DataModel
    data class FullWebviewOffersPayload(
        var message: String? = null,
        var url: String? = null,
        var data: String? = null,
        var headers: OffersHeaders? = null,
        var tab: String? = null
    )

    // Receives the messages posted by the offer page's JavaScript
    class JsBridge(card: FullWebviewOfferCard) : MessageHandler {

        var card: FullWebviewOfferCard? = card

        override fun postMessage(message: String) {
            if (message.isNotEmpty()) {
                // A message that fails to decode is logged and dropped, as is an empty message.
                val payload = try {
                    JsonUtil.fromString(message, FullWebviewOffersPayload::class.java)
                } catch (e: Exception) {
                    GlobalState.logger().log(
                        "Failed to decode FullWebviewOffersPayload",
                        LogLevel.ERROR,
                        LogFieldFactory.of("Error", e.message ?: "")
                    )
                    null
                } ?: return
                // Messages not matched below are ignored.
                when (payload.message) {
                    "REFERAFRIEND" -> {
                        val card = card ?: return
                        val context = card.webView?.context ?: return
                        // The data field holds its own JSON string, which is decoded again into
                        // the share content.
                        val shareContent = JsonUtil.fromString( payload.data ?: return , ShareModule.ShareContent::class.java)
                        ShareModule.shareRaf(context, shareContent)
                    }
                    "NAV_LOGIN" -> {
                        if (!GlobalState.user.isLoggedIn) {
                            LoginModuleHook.getInstance().showLoginOverlay()
                        }
                    }
                    "NAV_TAB" -> {
                        val href = payload.url ?: return
                        val tab = payload.tab ?: return
                        // Tab names match the enum case-insensitively, e.g. "casino" becomes
                        // CASINO; an unmatched name is logged and nothing else happens.
                        val navTab = NavigationTab.entries.firstOrNull {
                            it.name == tab.uppercase()
                        } ?: run {
                            GlobalState.logger().log(
                                "Unknown tab for NAV_TAB Full Webview Offer Card",
                                LogLevel.ERROR, LogFieldFactory.of("Tab", tab)
                            )
                            return
                        }

                        val cardHost = WebViewCard.sharedCardRef?.get()?.content
                        cardHost?.closeTopCard()

                        // Each '#' in the page path becomes '/', e.g. "a#b" becomes "a/b".
                        WebViewCard.sharedCardRef?.get()?.showPage(navTab, href.replace("#", "/"))
                        ActionEvents.track(UserEvent.NavTabInPromos)
                    }
                    "NAV" -> {
                        val href = payload.url ?: return
                        // The "#AS#B158#C" test must come before "#AS#B158#", because any href
                        // that contains the first also contains the second.
                        if (href.contains("/Exit/")) {
                            val cardHost = WebViewCard.sharedCardRef?.get()?.content
                            cardHost?.closeTopCard()
                            return
                        } else if (href.contains("#AS#B158#C")) {
                            val cardHost = WebViewCard.sharedCardRef?.get()?.content
                            cardHost?.closeTopCard()
                            // The launch is posted after the card closes, and the whole href is
                            // passed as the quoted game name.
                            GlobalState.mainQueue().post { launchGameByName(cardHost, href) }
                            return
                        } else if (href.contains("#AS#B158#")) {
                            WebViewCard.sharedCardRef?.get()?.showPage(NavigationTab.CASINO, "")
                            return
                        }
                        // Hrefs containing the promos topic keep the top card open; the page's
                        // headers go along with the navigation.
                        if (!href.contains(PROMOS_TOPIC)) {
                            WebViewCard.sharedCardRef?.get()?.content?.closeTopCard()
                        }
                        AppNavigationManager.navigateTo(href, offersHeaders = payload.headers)
                    }
                    "NAV_INSTANTGAMES" -> {
                        // A missing data field returns here, before any card is closed.
                        card?.gameID = payload.data ?: return
                        val cardHost = WebViewCard.sharedCardRef?.get()?.content
                        cardHost?.closeTopCard()
                        GlobalState.mainQueue().post {
                            // The game id is read from the bridge's card when the posted block
                            // runs, not when it is posted.
                            launchCurrentGame(cardStack = cardHost, jsBridge = this@JsBridge)
                        }
                    }
                }
            }
        }

        companion object {
            const val PROMOS_TOPIC = "promos"

            fun launchCurrentGame(cardStack: CardStack?, jsBridge: JsBridge) {
                val webFooterView = cardStack?.webView
                // Builds a call such as Name(123) from the callback name and the formatted id; it
                // does nothing when the stack or its web view is null.
                webFooterView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsGameId(jsBridge.card?.gameID)})")
            }
            fun launchGameByName(cardStack: CardStack?, name: String) {
                val webFooterView = cardStack?.webView
                webFooterView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${JSONObject.quote(name)})")
            }
        }
    }

    /**
     * The web view is pinned to the top of the card on every layout.
     */
    final override fun updateLayout() {
        webView?.y = 0f
    }

    final override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        // A negative scroll offset is reset to the top.
        if ((webView.scrollOffset.y) < 0) {
            webView.scrollToOffset(0f)
        }

        if (footerY == null) {
            observeAppSize()
        }
        // Keeps the close control above the web view.
        cross.bringToFront()
        footerY?.let {
            footer.y = it
        }
    }

    final override fun showProgress() {}

    final override fun onLayoutChildren() {
        super.onLayoutChildren()
        // Each layout pass registers a new bridge for Extra messages.
        webView?.registerMessageHandler(JsBridge(this), JsMessageType.Extra)
    }

    final override fun onFirstAttach() {
        // The title is left out of layout before the base attach runs, and the close control is
        // put back into layout after it.
        this.titleTextContainer.includeInLayout = false
        super.onFirstAttach()
        this.cross.includeInLayout = true
        layout = null
        // On each viewport change the web view takes the card's height, and both the web view and
        // the card take the app width.
        UiState.registerObserver(this) {
            resizeWebView(it)
        }
        markTransparent()
        clipsToBounds = false

        webView?.setBackgroundColor(ThemePresets.PresetWhite.argb)
        webView?.y = 0f
        this.titleText.visible = false
        AppNavigationManager.addDelegate(this)
        markLayoutPending()
    }

    private fun resizeWebView(app: ViewportMetrics) {
        webView?.height = height
        webView?.width = app.width
        width = app.width
    }
    private fun resizeWebViewHeight(app: ViewportMetrics) {
        webView?.height = height
    }
    fun observeAppSize() {
        UiState.registerObserver(updater = {
            resizeWebViewHeight(it)
        }, )
    }

    final override fun onScrollRatio(ratio: Float) {
        webView?.y = 0F
    }

    final override fun onWebViewUrlChanged(url: String, previousUrl: String) {}

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The web view fills the card below its own y offset.
        webView?.height = height - (webView?.y ?: 0f)
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Paints the white card shape with cornerRadii, whose first two values are 10 and last two
        // are 0.
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetWhite, cornerRadii)
    }

    final override fun onWebViewAttached(webView: BridgedWebView) {
        // The footer position is captured before the base class handles the attach.
        footerY = footer.y
        super.onWebViewAttached(webView)
    }

    final override fun onPageSelected(pageData: String, position: Int?) {

    }

    final override fun onContentChanged(to: NavigationTab) {
        // Nothing happens unless a game id is waiting.
        val id = gameID ?: return
        GlobalState.mainQueue().post {
            val cardstackHost = CardStack.current?.slideState ?: return@post
            // A ready slide is reset and the game launches at once; otherwise the launch waits for
            // the next render end. In both branches gameID is cleared only after the launch, so
            // later tab changes do not launch the game again.
            if (cardstackHost.webViewReady == true) {
                cardstackHost.webView.invokeJsMethod(NativeAppCallback.ResetToFoundation)
                (cardstackHost as CasinoWebsiteView).resetPreload()
                cardstackHost.webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsGameId(id)})")
                gameID = null
            } else {
                cardstackHost.webView.addRenderEndCallback {
                    cardstackHost.webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsGameId(id)})")
                    gameID = null
                }
            }
        }
    }

    final override fun onCardActivated() {
        val webView = webView ?: return
        // Teardown order: the bridge and the delegate are removed before the web view is
        // destroyed.
        webView.unregisterMessageHandler(JsMessageType.Extra)
        AppNavigationManager.removeDelegate(this)
        webView.destroy()
    }

    companion object Companion {
        val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)

        // A game id of digits goes to the page as a number, any other as a quoted string
        private fun jsGameId(id: String?): String =
            id?.let { if (it.isNotEmpty() && it.all { c -> c in '0'..'9' }) it else JSONObject.quote(it) } ?: "null"
    }

}
