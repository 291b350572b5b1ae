/*
 * Shows an instant-games web page as a card in a card stack, placing a WebGameView inside a
 * vertically stacked container. Viewport updates from UiState drive layoutContent and the web
 * view's height. The height setter re-lays out and redraws the card whenever the value changes. On
 * first attach the card sets the user agent, loads url and registers a Gaming message handler, and
 * dismissal later removes that handler and destroys the web view. PopupManager events reach the
 * page as posted messages. gameCardVisibilityService must be assigned before the card reaches a
 * window, or the lateinit access throws.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gamecardvisibility.CardVisibilityTracker
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.sportsbook.MainActivity
import app.theme.ThemePresets
import app.webcache.WebViewCache
import java.lang.ref.WeakReference

class InstantGamesCard(
    context: Context,
    private val requiresGamingHeader: Boolean = false
) : ComponentInjectedView(context), Card, CardPage {

    override var url: String? = ""
    override var topic: String = ""
    override var returningURL: String = ""
    override var sideSwipeable: Boolean = false
        private set
    override var replayInProgress = false
    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    override var reloadEnabled: Boolean = true
    override var supportsFullScreenPresentation: Boolean = true
    override var blackground: ComponentView? = null
    override var screenshot: SnapshotCardView? = null
    private val switcherColour = ThemePresets.PresetUmber1
    override var delegate: WeakReference<CardStackListener>? = null
    override var mainModuleDelegate: CardProgress? = null
    override var userNotificationPopupDelegate: PopupFactory? = null
    override var savedSwipeTopics: SwipeTopics? = null
    override var cardstack: CardStack? = null
    override var initPageData: String = ""
    override var returningScroll: Point2? = null
    override var slideState: ScrollState = ScrollState()
    override var customUrl: String? = ""
    override var lockNavigation: Boolean = false
        set(value) { field = value }
    override var switcherMenuOpen: Boolean = false
        private set

    /**
     * Must be set before onAttachedToWindow runs; it gets this card's identity hash on attach and
     * loses it on detach.
     */
    lateinit var gameCardVisibilityService: CardVisibilityTracker

    override val allSwipeTopics: List<String> = emptyList()

    /**
     * Holds the web view once onFirstAttach adds it; its y follows the top inset so the page sits
     * below it.
     */
    private val cardContainer = LayoutView(context)
    private var pendingView: ComponentView? = null

    /**
     * Subtracts the module's progress from the viewport height, or nothing when there is no
     * delegate: a height of 800 with progress 120 gives 680. Assigning height re-lays out through
     * the setter.
     */
    private fun updateHeightFromModule(it: ViewportMetrics) {
        height = it.height - (mainModuleDelegate?.progress ?: 0).toFloat()
        MainActivity.lockLandscape()
    }

    /**
     * Recomputes the card and web view bounds each time the viewport changes; the web view is
     * pinned to y 0 inside the container.
     */
    private fun layoutContent(it: ViewportMetrics) {
        webView?.let { w -> w.y = 0f }
        cardContainer.y = it.insetTop

        // Landscape case: the side insets are taken from the width, so 800 wide with 30 on each
        // side gives 740. The card's y is left unchanged here.
        if (it.width > it.height) {
            width = it.width - (it.insetLeft + it.insetRight)
            cardContainer.width = width
            webView?.height = height - it.insetTop
        } else {
            // Portrait case: the card moves down by the top inset and uses the full viewport
            // width.
            this.y = it.insetTop
            this.width = it.width
            cardContainer.width = it.width
            webView?.height = height - it.insetTop
        }

        webView?.width = width
    }

    /**
     * Keeps the web view filling the card below the top inset: a height of 680 with an inset of 40
     * gives 640.
     */
    private fun updateWebViewHeight(view: BridgedWebView, it: ViewportMetrics) {
        view.height = height - it.insetTop
    }

    private fun alignWebViewBottom(view: ComponentView, size: ViewportMetrics) {
        view.y = height - view.height
    }

    override fun onValidated() {
        // Pairs with POPUP_SHOWN_MESSAGE posted in onPopupShown, so the page sees popup hidden
        // and shown in turn.
        webView?.evaluateJavaScript("window.postMessage('${POPUP_HIDDEN_MESSAGE}')")
    }

    override fun onFirstAttach() {
        UiState.registerObserver(this, "setCardOrientation") { size -> layoutContent(size) }

        addChild(cardContainer)
        cardContainer.layout = verticalStack()
        PopupManager.addListener(this)

        // Setup is skipped when webView is null. The view is resumed and its user agent is set
        // before the page loads, so the first request already carries the tag.
        webView?.let {
            it.suspended = false
            it.setPercentWidth(ScreenMetrics.defaultPercentWidth())
            UiState.registerObserver { size -> updateWebViewHeight(it, size) }

            // Only the tag differs: a card that needs the gaming header drops the trailing sports
            // word.
            if (requiresGamingHeader) {
                it.customUserAgent = "${it.webview.settings.userAgentString} gen6em card"
            } else {
                it.customUserAgent = "${it.webview.settings.userAgentString} gen6em card sports"
            }

            url?.let { instantGamesURL -> it.loadUrl(instantGamesURL) }

            cardContainer.addChild(it)
            // The handler is registered after the view joins the container, and onCardDismissed
            // removes it under the same Gaming type.
            it.registerMessageHandler(GamesCardHandler(this), JsMessageType.Gaming)
            GlobalState.user.balanceModel.refreshBalances()
        }

        slideState.animating = true
        ActionEvents.track(UserEvent.InstantGames)
    }

    override val cardContext: Context get() {
        return context
    }

    override var webView: BridgedWebView? = WebGameView(context)

    /**
     * Snapshots the card's current rendering into a pooled, preserved bitmap image. The wrapper
     * takes the image's size and is kept out of layout, so adding it does not shift sibling views.
     */
    override fun createBackground(context: Context): ComponentView {
        val background = ComponentView(context)
        val image = renderToBitmap().let { BitmapImageView.fromBitmap(it, context) }.also {
            it.preserve = true
            it.pool = true
        }
        background.addChild(image)
        background.width = image.width
        background.height = image.height
        background.setIncludeInLayout(false)
        return background
    }

    /**
     * A reset during a replay does not reload; it only clears the replay flag, so the next reset
     * can reload again. When reloading is disabled the flag is cleared and nothing else happens.
     */
    override fun onCardReset() {
        if (!replayInProgress && reloadEnabled) {
            lockNavigation = false
            webView?.reload()
        } else {
            replayInProgress = false
        }
    }

    override fun onPopupShown() {
        webView?.evaluateJavaScript("window.postMessage('${POPUP_SHOWN_MESSAGE}')")
    }

    override fun isNavigationLocked(): Boolean {
        return false
    }

    override fun onWebPageReady() {
    }

    override fun navigateTo(switcherHash: String, locationHash: String) {
    }

    /**
     * Registers this card as a delegate of the attached view and clears both the progress
     * delegate's state and the web view cache each time a view attaches.
     */
    override fun onWebViewAttached(webView: BridgedWebView) {
        webView.addDelegate(this)
        mainModuleDelegate?.clearState()
        WebViewCache.clear()
    }

    override val swipeTopics: SwipeTopics get() {
        return super<Card>.swipeTopics
    }

    override fun onCardRestored() {
    }

    override fun onPageReload() {
    }

    override val removalNavigationURL: String get() {
        return ""
    }

    override fun onScrollRatio(ratio: Float) {
    }

    /**
     * Only when caching is enabled is the web view handed back to the cache; otherwise the view
     * stays as it is.
     */
    override fun onCardHidden() {
        if (WebViewCache.isCacheEnabled) {
            WebViewCache.release(webView, context)
            pendingView = null
        }
    }

    /**
     * The listener is held weakly, so if it has already been collected the removal notice is
     * dropped.
     */
    override fun onCardReleased() {
        mainModuleDelegate?.clearState()
        delegate?.get()?.onCardRemoved(this)
    }

    override fun onWebViewPause() {
    }

    override fun onCardCreated() {
    }

    // The requested offset is ignored; the card is moved back to 0 on the next viewport pass.
    override fun setY(y: Float) {
        UiState.registerObserver { super.setY(0f) }
    }

    override val overScroll: Float get() = 0f

    /**
     * pagehide is sent first, while the view still exists, so the page can react before its
     * handler is removed and the view is destroyed.
     */
    override fun onCardDismissed() {
        PopupManager.removeListener(this)
        webView?.let {
            it.evaluateJavaScript("window.dispatchEvent(new Event(\"pagehide\"));")
            it.unregisterMessageHandler(JsMessageType.Gaming)
            it.destroy()
        }
    }

    override fun onSuspendChanged(suspended: Boolean) {
    }

    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        webView.removeDelegate(this)
        MainActivity.lockLandscape()
    }

    override fun onWebViewClose() {
        GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
    }

    /**
     * When the card sits two levels deep, the height observer is registered in a deferred
     * callback. Otherwise portrait is forced unless landscape is already locked or the Casino tab
     * is current.
     */
    override fun onCardShown() {
        val parent = this.parent
        if (parent?.parent != null) {
            GlobalState.validator.postCallback {
                UiState.registerObserver { size -> updateHeightFromModule(size) }
            }
        } else {
            val activityCompanion = MainActivity
            if (!activityCompanion.isLandscapeLocked() && AppNavigationManager.instance.currentTab != NavigationTab.CASINO) {
                activityCompanion.lockPortrait()
            }
        }
    }

    override fun onMessage(type: JsMessageType, message: String) {
        super<CardPage>.onMessage(type, message)
    }

    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {
    }

    /**
     * An equal value returns early, so repeated viewport passes with the same height cause no
     * extra layout or redraw.
     */
    override var height: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            super.height = value
            updateLayout()
            markGraphicsInvalidated()
        }

    override fun onCardPaused() {
    }

    /**
     * Fills the card with a rounded rectangle whose corners follow cornerRadii.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetCharcoal3, cornerRadii)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        super<CardPage>.onData(type, data)
    }

    /**
     * The inherited handling still runs, but this card always reports that it does not handle the
     * URL.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<CardPage>.shouldHandleUrl(url)
        return false
    }

    override fun selectTopic(topic: String) {
        super<Card>.selectTopic(topic)
    }

    /**
     * The first two entries are 10 and the last two 0; drawRoundedRectCorners decides which
     * corners they apply to.
     */
    private val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)

    /**
     * The identity hash is computed from the same object on attach and detach, so both calls use
     * the same key.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        gameCardVisibilityService.addCard(System.identityHashCode(this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        gameCardVisibilityService.removeCard(System.identityHashCode(this))
    }

    override fun onWebViewUrlChanged(url: String, data: String) {
        super<CardPage>.onWebViewUrlChanged(url, data)
    }

    override fun onPageRatio(ratio: Float) {
    }

    override fun onFinishLoad() {
    }

    override fun getUrlForWebView(webView: WebFooterView): String {
        return ""
    }

    override val cardSwitcherColour: Color2 get() {
        return switcherColour
    }

    companion object {
        private const val POPUP_SHOWN_MESSAGE = "sp2s.popup.shown"
        private const val POPUP_HIDDEN_MESSAGE = "sp2s.popup.hidden"
    }
}
