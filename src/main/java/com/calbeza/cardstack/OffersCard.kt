/*
 * Hosts an offers web page under a lateral header switcher, keeps the web view sized and
 * positioned below that header as the viewport and scroll change, and turns JSON messages from the
 * page into native navigation, sharing, login and game launches. The nested OffersMessageHandler
 * is registered in onLayoutChildren, decodes each message into OffersPayload and dispatches on its
 * message field. Game launches share state through gameID: NAV_INSTANTGAMES stores it,
 * onContentChanged posts launchPendingGame, and the companion launchers clear it once the launch
 * call has been evaluated. Every value written into a JavaScript call goes through jsArgument or
 * jsStringLiteral.
 */
package com.calbeza.cardstack

import android.content.Context
import switcher.MenuDelegate
import switcher.SwitcherView
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.HttpResponse
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserEvent
import com.calbeza.lateralswitcher.LateralHeaderCard
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.mainmodule.CasinoWebsiteView
import com.calbeza.sharemodule.ShareModule
import logging.LogLevel
import app.launcher.LoginModuleHook
import app.theme.ThemePresets
import java.net.URI
import java.net.URLDecoder

open class OffersCard(context: Context) : WebViewCard(context),
    MenuDelegate,
    NavigationDelegate,
    CardTitleHost {

    companion object {
        @Suppress("MemberVisibilityCanBePrivate")
        val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)

        /**
         * Returns silently when there is no current slide state. A ready host is reset to its
         * foundation page and its preload is reset before the launch call. Otherwise the launch
         * waits for the next render end, through runLaunchGame, which skips both resets.
         */
        private fun launchPendingGame(gameID: String, card: OffersCard) {
            val host = CardStack.current?.slideState ?: return
            if (host.webViewReady == true) {
                host.webView.invokeJsMethod(NativeAppCallback.ResetToFoundation)
                (host as CasinoWebsiteView).resetPreload()
                host.webView.evaluateJavaScript(
                    NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame) + "(" + jsArgument(gameID) + ")"
                )
                card.gameID = null
            } else {
                // The host web view is not ready yet, launch once it is
                host.webView.addRenderEndCallback { runLaunchGame(host, gameID, card) }
            }
        }

        private fun runLaunchGame(y: CardStackHost, s: String, card: OffersCard) {
            y.webView.evaluateJavaScript(
                NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame) + "(" + jsArgument(s) + ")"
            )
            card.gameID = null
        }

        /**
         * Numeric text stays bare so JavaScript receives a number: "42" gives 42, and "1e3", which
         * BigDecimal also parses, gives 1000. Any other text, such as abc, becomes the quoted
         * literal "abc".
         */
        private fun jsArgument(value: String): String {
            if (value.toBigDecimalOrNull() != null) return value
            return jsStringLiteral(value)
        }

        private fun jsStringLiteral(value: String): String {
            val sb = StringBuilder("\"")
            for (c in value) {
                when {
                    c == '\\' -> sb.append("\\\\")
                    c == '"' -> sb.append("\\\"")
                    c < ' ' || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' ->
                        sb.append(String.format("\\u%04x", c.code))
                    else -> sb.append(c)
                }
            }
            return sb.append('"').toString()
        }

        /**
         * Runs from the UiState observer on each viewport change. With header y 0, header height
         * 60 and insetTop 24, webViewY is 74, so on an 800-high card the web view gets height 726.
         */
        private fun layoutWebView(card: OffersCard, uiApp: ViewportMetrics) {
            card.cardSwitcher.width = uiApp.width

            val headerHeight = card.cardSwitcher.cardHeaderHeight
            val headerY = card.cardSwitcher.y
            val webViewY = headerY + headerHeight + uiApp.insetTop - 10f

            card.webView?.let { webView ->
                webView.setHeight(card.height - webViewY)
            }

            card.webView?.width = uiApp.width
            (card.webView as? NavigatableWebView)?.delegate = card
            card.width = uiApp.width
        }

        /**
         * The header card's y is treated as how far the card moves up. With viewport height 800,
         * card y 20 and header height 60, the card becomes 780 high, webViewY is 40 and the web
         * view becomes 760 high.
         */
        private fun resizeCard(card: OffersCard, it: ViewportMetrics) {
            val swipeCardY = (card.cardSwitcher as? LateralHeaderCard)?.getCardY() ?: 0f
            val webViewY = card.cardSwitcher.cardHeaderHeight - swipeCardY
            card.setHeight(it.height - swipeCardY)
            card.webView?.setHeight(it.height - webViewY)
        }
    }

    /**
     * Every field is nullable, so a key missing from the JSON decodes to null, and each
     * postMessage branch returns early when a field it needs is null.
     */
    @DataModel
    data class OffersPayload(
        var message: String? = null,
        var url: String? = null,
        var data: String? = null,
        var headers: OffersHeaders? = null,
        var tab: String? = null
    )

    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    /**
     * Pending game id. NAV_INSTANTGAMES sets it, and launchPendingGame or runLaunchGame clears it
     * after launching.
     */
    var gameID: String? = null
    /**
     * Passed to bindOffersHeader whenever setTitle accepts a title.
     */
    var offersHeaders: OffersHeaders? = null
    override var cardstack: CardStack? = null

    /**
     * Footer y captured in onWebViewAttached and reapplied by scrollWebViewTo.
     */
    private var footerY: Float? = null

    override val allSwipeTopics = listOf<String>()

    override val cardSwitcherColour = ThemePresets.PresetUmber1

    /**
     * Created as a LateralHeaderCard, which the `as? LateralHeaderCard` casts below rely on.
     */
    private var cardSwitcher: SwitcherView = createCardSwitcher()

    private fun createCardSwitcher(): SwitcherView {
        return LateralHeaderCard(context)
    }

    private fun setWebViewPadding(padding: Float) {
        // The padding is written in pixels, so 59.0 becomes paddingTop '59.0px'.
        this.webView?.evaluateJavaScript("document.body.style.paddingTop = '${padding}px';")
    }

    /**
     * Moves with the scroll offset but is capped one point above the header height. With header
     * 60, measured value 40 and scroll 10 the result is 30; with scroll 50 it stays at 59.
     */
    private fun getWebViewY(): Float {
        val scrollY = webView?.scrollOffset?.y ?: 0f
        val cardHeaderHeight = cardSwitcher.cardHeaderHeight
        return Math.min(cardHeaderHeight - slideState.measureOnUi() + scrollY, cardHeaderHeight - 1f)
    }

    final override fun onFinishLoad() {
        super.onFinishLoad()
        // Pads the page top by one less than the measured value, the same one-point offset
        // getWebViewY uses for its cap.
        setWebViewPadding(slideState.measureOnUi() - 1)
    }

    /**
     * The header gets the ratio even when there is no web view; only the repositioning is skipped.
     * The header itself is pinned at y 0.
     */
    final override fun onScrollRatio(ratio: Float) {
        cardSwitcher.onRatioChanged(ratio)
        val webView = webView ?: return
        webView.setY(getWebViewY())
        cardSwitcher.setY(0f)
    }

    final override fun updateLayout() {
        cardSwitcher.setY(0f)
        webView?.setY(
            cardSwitcher.cardHeaderHeight - ((cardSwitcher as? LateralHeaderCard)?.getCardY() ?: 0f)
        )
    }

    /**
     * A negative scroll offset, an overscroll past the top, reloads the page. The header is then
     * brought in front of the web view.
     */
    final override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        cardSwitcher.let {
            if (webView.scrollOffset.y < 0f) {
                webView.reload()
            }
            it.bringToFront()
            // footerY is still null only before onWebViewAttached. In that case a resize observer
            // is registered, and the footer is not moved on this call.
            if (footerY == null) {
                updateFooterPosition()
            }
            footerY?.let { y -> footer.setY(y) }
        }
    }

    fun updateFooterPosition() {
        // Unlike the observer in onFirstAttach, this one is registered without the card as owner.
        UiState.registerObserver { resizeCard(this, it) }
    }

    final override fun onWebViewAttached(webView: BridgedWebView) {
        // Reads the footer position before the base attach logic runs.
        footerY = footer.getY()
        super.onWebViewAttached(webView)
    }

    final override fun onLayoutChildren() {
        super.onLayoutChildren()
        // Removed again in onCardActivated, which unregisters the Extra type.
        webView?.registerMessageHandler(OffersMessageHandler(this), JsMessageType.Extra)
    }

    final override fun onFirstAttach() {
        // Drops the title container from layout before the base first-attach work runs, and layout
        // is cleared only after that work.
        titleTextContainer.setIncludeInLayout(false)
        super.onFirstAttach()
        layout = null
        cardSwitcher.delegate = this@OffersCard
        // Registered with this card as owner; it re-lays out the web view on every viewport
        // change.
        UiState.registerObserver(this) { layoutWebView(this, it) }
        (cardSwitcher as? LateralSwitcher2)?.currentWebView = this@OffersCard.webView

        addChild(cardSwitcher)

        markTransparent()
        setClipsToBounds(false)

        webView?.setBackgroundColor(ThemePresets.PresetZinc0.argb)

        titleText.onLayoutPass()
        cross.onLayoutPass()

        webViewCardTitleDelegate = this

        // Added last and removed in onCardActivated. While registered, tab changes reach
        // onContentChanged.
        AppNavigationManager.addDelegate(this@OffersCard)
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetZinc0, cornerRadii)
    }

    final override fun getIsFullWebviewCard(): Boolean
        = true

    /**
     * Each content change with a pending game posts a launch; posting runs it after the work
     * already queued on the main queue.
     */
    final override fun onContentChanged(to: NavigationTab) {
        gameID?.let { gameID ->
            GlobalState.mainQueue().post { launchPendingGame(gameID, this) }
        }
    }

    final fun onStart() {}

    final fun onDestroy2() {}

    final override fun onSwitcherOpened() {}

    final override fun setTitle(title: String) {
        // Titles that contain a slash, such as a path like a/b, leave the header unchanged.
        if (!title.contains("/")) {
            (cardSwitcher as? LateralSwitcher2)?.bindOffersHeader(title, offersHeaders)
        }
    }

    final override fun onCardActivated() {
        // Unregisters the handler and the navigation delegate before destroying the web view, so
        // neither still points at it.
        val webView = webView ?: return
        webView.unregisterMessageHandler(JsMessageType.Extra)
        AppNavigationManager.removeDelegate(this)
        webView.destroy()
    }

    final fun onHide() {
    }

    final fun onStop() {
    }

    final override fun showProgress() {
    }

    final fun notifyDelegateBack() {
        delegate?.get()?.onStackChanged()
    }

    final fun notifyDelegate() {
        // The removal is reported only while GlobalState.enabled is true.
        if (GlobalState.enabled) {
            delegate?.get()?.onCardRemoved(this)
        }
    }

    final override fun onWebViewUrlChanged(url: String, previousUrl: String) {}

    final override fun onPageSelected(pageData: String, flags: Int?) {}

    final override fun onPageDataChanged(pageData: String) {}

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        val webView = webView ?: return
        // Stretches the web view from its y to the card's bottom: card height 800 with y 59 gives
        // 741.
        webView.setHeight(height - (this.webView?.getY() ?: 0f))
    }

    class OffersMessageHandler(card: OffersCard) : MessageHandler {

        /**
         * Nullable, so the branches that need the card can stop once it is null.
         */
        var card: OffersCard? = card

        private companion object {
            @Suppress("MemberVisibilityCanBePrivate")
            const val promotionsTab = "promotions"

            private fun processResponse(bytes: ByteArray, response: HttpResponse) {
                val uri = response.url
                // A response URL without "www" is navigated to directly after a 0.5 delay, and the
                // cookie is never read.
                if (!uri.toString().contains("www")) {
                    after(0.5f) { navigateToUri(uri) }
                    return
                }
                val sessionString = CookieStoreManager.getInstance().getCookieValue("session", "flslnk")

                // A missing cookie and an empty one both give "", so both lead to the fragment
                // branch.
                val deepLink: String = sessionString?.let { URLDecoder.decode(it, "UTF-8") } ?: ""

                if (deepLink == "") {
                    AppNavigationManager.navigateTo(
                        uri.fragment
                    )
                } else {
                    // Emptying the cookie means a stored deep link is used only once.
                    CookieStoreManager.getInstance().setCookie(
                        "session",
                        "flslnk",
                        ""
                    )
                    AppNavigationManager.navigateTo(deepLink)
                }
            }

            private fun navigateToUri(uri: URI) {
                AppNavigationManager.navigateTo(uri.toString())
            }

            /**
             * Reads gameID at run time; if the card or id is gone, JavaScript receives null.
             * gameID is not cleared here.
             */
            private fun launchGame(cardStack: CardStack?, handler: OffersMessageHandler) {
                cardStack?.webView?.evaluateJavaScript(
                    NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame) +
                        "(${handler.card?.gameID?.let { jsArgument(it) } ?: "null"})"
                )
            }

            /**
             * Always quotes the argument, even numeric text, unlike jsArgument.
             */
            private fun launchGameWithId(cardStack: CardStack?, s: String) {
                cardStack?.webView?.evaluateJavaScript(
                    "${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsStringLiteral(s)})"
                )
            }
        }

        override fun postMessage(message: String) {
            // Empty messages are ignored. Decode failures are logged with the exception message
            // and dropped, and message values not listed here do nothing.
            if (message.isNotEmpty()) {
                val payload = try {
                    JsonUtil.fromString(message, OffersPayload::class.java)
                } catch (e: Exception) {
                    GlobalState.logger.log(
                        "Failed to decode OffersPayload",
                        LogLevel.ERROR,
                        mapOf("Error" to (e.message ?: ""))
                    )
                    null
                }
                if (payload == null) return
                when (payload.message) {
                    "REFERAFRIEND" -> {
                        val webView = card?.webView ?: return
                        val context = webView.context ?: return
                        val data = payload.data ?: return
                        val shareContent =
                            JsonUtil.fromString(data, ShareModule.ShareContent::class.java)
                        ShareModule.shareRaf(context, shareContent)
                    }

                    "NAV_TAB" -> {
                        val url = payload.url ?: return
                        val tab = payload.tab ?: return
                        // Matches by uppercasing the tab, so "casino" finds an entry named CASINO
                        // if one exists.
                        val navTab = NavigationTab.entries.find { it.name == tab.uppercase() }
                        if (navTab == null) {
                            GlobalState.logger.log(
                                "Unknown tab for NAV_TAB OfferCard",
                                LogLevel.ERROR,
                                mapOf("Tab" to tab)
                            )
                            return
                        }
                        // Every '#' becomes '/', so "#a#b" becomes "/a/b".
                        val path = url.replace("#", "/")
                        (WebViewCard.sharedCardRef?.get()?.content)?.clearAllCards()
                        WebViewCard.sharedCardRef?.get()?.showPage(navTab, path)
                        ActionEvents.userEvent(UserEvent.NavTabInOffers)
                    }

                    "NAV_LOGIN" -> {
                        // Login requests are ignored while the user is logged in.
                        if (GlobalState.user.isLoggedIn) return
                        LoginModuleHook.getInstance().showLoginOverlay()
                    }

                    "NAV" -> {
                        val url = payload.url ?: return

                        // Checked before the shorter marker below, since any URL holding this
                        // marker also holds that one. The whole URL is passed as the launch
                        // argument.
                        if (url.contains("#AS#B158#C")) {
                            val cs = WebViewCard.sharedCardRef?.get()?.content
                            cs?.clearAllCards()

                            GlobalState.mainQueue().post { launchGameWithId(cs, url) }

                            return
                        }

                        if (url.contains("#AS#B158#")) {
                            (WebViewCard.sharedCardRef?.get())?.showPage(NavigationTab.CASINO, "")
                            return
                        }

                        if (url.contains("/Exit/")) {
                            this.card?.webView?.loadUrl(url)
                            return
                        }

                        // Open cards are cleared unless the URL mentions promotions. Exit URLs
                        // have already returned above, so they keep their cards.
                        if (url.contains(promotionsTab).not()) {
                            (WebViewCard.sharedCardRef?.get())?.content?.clearAllCards()
                        }

                        // These links are fetched, and processResponse picks the destination from
                        // the response URL and the session cookie.
                        if (url.contains("/dl/pb/")) {
                            val loader = HttpLoader()
                            loader.responseCallback = { bytes, response ->
                                processResponse(bytes, response)
                            }
                            loader.executeRequest(url, HttpLoader.RequestOptions())
                            return
                        }

                        // Any other URL is navigated to directly, carrying the payload's headers.
                        AppNavigationManager.navigateTo(
                            url,
                            offersHeaders = payload.headers
                        )
                    }

                    "NAV_INSTANTGAMES" -> {
                        val card2 = card
                        // Without a card no id is stored, and the posted launch sends null. A
                        // missing data field returns before any cards are cleared.
                        if (card2 != null) {
                            val data = payload.data ?: return
                            card2.gameID = data
                        }

                        val cs = WebViewCard.sharedCardRef?.get()?.content
                        cs?.clearAllCards()

                        GlobalState.mainQueue().post { launchGame(cs, this) }
                    }
                }
            }
        }
    }
}
