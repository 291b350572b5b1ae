package com.calbeza.cardstack

import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import config2.RemoteConfig
import java.lang.ref.WeakReference

/**
 * The container of one tab. Its web view lies in the [foundation] at the bottom; cards pushed with
 * [pushCard] slide up over it, each over the last, and slide down again when they are closed.
 * While a card is shown, the page under it is replaced by a snapshot that shrinks back as the card
 * comes up, and a dim view between them closes the card when tapped.
 */
abstract class CardStack(context: Context) : CardStackView(context), CardStackListener, CardEventListener, Replayable {

    /** Injected by the view component (SportsbookComponent.injectCardStack). */
    lateinit var remoteConfig: RemoteConfig

    /** The tab's name, sent to the page and to analytics. */
    open var contentName: String = ""

    /** The page data of the tab's first page, which resetToFoundation goes back to. */
    open val foundationPageData: String
        get() = ""

    /** The bottom layer: the tab's web view and whatever the tab puts around it. */
    val foundation: LayoutView = LayoutView(context)

    var foundationLayout: Layout2?
        get() = foundation.layout
        set(value) {
            foundation.layout = value
            foundation.markLayoutPending()
        }

    /** The foundation's views that a shown card covers; they are hidden while covered. */
    var slidingItems: Array<out ComponentView> = emptyArray()

    /** The tab's web view. It sits in the foundation, or in the top card that borrows it. */
    val webView: WebFooterView by lazy {
        WebFooterView(context).also { it.delegate = this }
    }

    private val stack = mutableListOf<Card>()
    private val dimViews = mutableMapOf<Card, DimView>()
    private val pendingResets = mutableListOf<() -> Unit>()
    private var webViewHolder: Card? = null

    /** The cards on the stack, bottom first. */
    val cards: List<Card>
        get() = stack.toList()

    val topCard: Card?
        get() = stack.lastOrNull()

    /** True while a card goes back because of the back button rather than a tap. */
    var fromBackButton: Boolean = false

    override fun onFirstAttach() {
        foundation.percentWidth = 1f
        foundation.height = height
        addChild(foundation)
        onWebViewAttached(webView)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        foundation.width = width
        foundation.height = height
    }

    /** Puts the tab's web view in the foundation. Tabs that place it themselves override this. */
    open fun onWebViewAttached(webView: WebFooterView) {
        webView.percentWidth = 1f
        webView.height = height
        foundation.addChild(webView)
    }

    open fun onWebViewDetached(webView: WebFooterView) {
        webView.removeFromParent()
    }

    /**
     * Puts [card] on top and slides it in. The card learns where the tab's page was, so it can be
     * restored when the card goes; a card without a web view of its own borrows the tab's.
     */
    fun pushCard(card: Card) {
        if (stack.contains(card)) return
        val view = card as ComponentView
        card.cardstack = this
        card.delegate = WeakReference(this)
        card.returningURL = webView.currentURL
        card.returningScroll = webView.scrollOffset

        val below = topCard
        val snapshot = SnapshotCardView(context)
        snapshot.snapshot = (below as? ComponentView ?: foundation).snapshotImage()
        snapshot.percentWidth = 1f
        snapshot.height = height
        card.screenshot = snapshot
        addChild(snapshot)

        val dim = DimView(context)
        dim.tapHandler = { closeTopCard() }
        dimViews[card] = dim
        addChild(dim)

        stack.add(card)
        view.percentWidth = 1f
        view.height = height
        addChild(view)
        card.onCardCreated()

        val ownWebView = card.webView
        if (ownWebView == null) lendWebView(card) else card.onWebViewAttached(ownWebView)
        slide(card, 0f)
        tween({ ratio ->
            slide(card, ratio)
            dim.alpha = ratio
        }, 0f, 1f, SLIDE_SECONDS).onComplete {
            coverBelow(card)
            card.onCardShown()
            if (ownWebView != null) card.scrollWebViewTo(ownWebView, null)
        }
        onStackChanged()
    }

    /** Slides [card] out and takes it off the stack. */
    fun removeCard(card: Card) {
        if (!stack.contains(card)) return
        uncoverBelow(card)
        val dim = dimViews[card]
        tween({ ratio ->
            slide(card, ratio)
            dim?.alpha = ratio
        }, 1f, 0f, SLIDE_SECONDS).onComplete {
            removeCardNow(card)
        }
    }

    /** Takes [card] off the stack at once, without sliding it. */
    fun removeCardNow(card: Card) {
        if (!stack.remove(card)) return
        uncoverBelow(card)
        card.onCardDismissed()
        if (webViewHolder == card) returnWebView(card)
        (card as ComponentView).removeFromParent()
        // Released while it still has its screenshot: the cards drop the screenshot's observers then.
        card.onCardReleased()
        card.screenshot?.removeFromParent()
        card.screenshot = null
        dimViews.remove(card)?.removeFromParent()
        card.cardstack = null
        card.delegate = null
        onCardRemoved(card, stack.isEmpty())
        onStackChanged()
    }

    /** Closes the top card. Returns false when there was none. */
    fun closeTopCard(): Boolean {
        val card = topCard ?: return false
        removeCard(card)
        return true
    }

    /** Slides the top card out and takes every other card off at once. */
    fun closeAllCards() {
        val top = topCard ?: return
        stack.filter { it != top }.forEach { removeCardNow(it) }
        removeCard(top)
    }

    /** Takes every card off at once. */
    fun clearAllCards() {
        stack.toList().asReversed().forEach { removeCardNow(it) }
    }

    /**
     * Called after a card has gone. The tab's page goes back where it was when the card came,
     * unless the card asks for another page on removal.
     */
    open fun onCardRemoved(card: Card, isHomeView: Boolean) {
        val url = card.removalNavigationURL
        if (url.isNotEmpty()) {
            webView.loadHash(url)
        } else {
            card.returningScroll?.let { webView.scrollToOffset(it.y) }
        }
    }

    /** Back press: a card that locks navigation keeps it, else the top card closes. */
    open fun handleBackPressed(): Boolean {
        val card = topCard ?: return false
        if (card.isNavigationLocked()) return true
        if (card is WebViewCard && card.tryGoBack()) return true
        fromBackButton = true
        removeCard(card)
        fromBackButton = false
        return true
    }

    /** Closes every card and sends the tab's page back to [foundationPageData]. */
    open fun resetToFoundation() {
        clearAllCards()
        if (foundationPageData.isNotEmpty()) webView.loadHash(foundationPageData)
    }

    /** Runs [action] once the tab's page is ready again after a reset. */
    fun afterReset(action: () -> Unit) {
        pendingResets.add(action)
    }

    /** Called before the tab is shown. */
    open fun prepare() {
        visible = true
        webView.suspended = false
    }

    /** Called when the tab is covered, e.g. by a popup. */
    open fun pause() {
        topCard?.onCardPaused()
    }

    /** Called when the tab is shown again without having been switched away from. */
    open fun reactivate() {
        webView.suspended = false
        topCard?.onCardRestored()
    }

    /** Reloads the tab's page. */
    open fun refreshContent() {
        webView.reload()
    }

    /**
     * Records how the user moved between pages of a card (a tap in the card, the switcher, the nav
     * bar...), with the page left where there was one.
     */
    fun trackNavigation(type: NavigationDirection, previousUrl: String? = null) {
        AppEventLogger.instance.logEvent("card_navigation", Bundle().apply {
            putString("type", type.name)
            putString("tab", contentName)
            if (previousUrl != null) putString("previous_url", previousUrl)
        })
    }

    /** A card asks to go a step back: the top card goes, as with the back button. */
    fun navigate(direction: NavigationDirection) {
        trackNavigation(direction)
        if (direction == NavigationDirection.WebviewCardBack) closeTopCard()
    }

    // CardStackListener: what the cards tell the stack.

    override fun onCardRemoved(card: Card) {
        removeCard(card)
    }

    override fun onCardOverscrolled(card: Card, overscroll: Float) {
        card.screenshot?.cardY = overscroll
        card.screenshot?.requestChildUpdate()
    }

    override fun onCardSwiped(card: Card) {
        ActionEvents.track(UserEvent.UsedSwipe)
        removeCard(card)
    }

    override fun onSwipeSide(left: Boolean) {
        val card = topCard ?: return
        val topics = card.swipeTopics
        val topic = (if (left) topics.left else topics.right) ?: return
        card.selectTopic(topic)
    }

    override fun onStackChanged() {
        requestChildUpdate()
    }

    // CardEventListener: what the tab's web view tells the stack.

    /** The tab's web view reports its page ready here; the actions waiting for a reset run. */
    override fun onSessionExpired() {
        val actions = pendingResets.toList()
        pendingResets.clear()
        actions.forEach { it() }
    }

    override fun onCardClosed() {
        closeTopCard()
    }

    override fun onReloadRequested() {
        webView.reload()
    }

    /**
     * A card without a web view of its own shows the tab's: it takes it in scrollWebViewTo and
     * names the url to load in getUrlForWebView.
     */
    private fun lendWebView(card: Card) {
        val url = card.getUrlForWebView(webView)
        val scroll = webView.scrollOffset
        onWebViewDetached(webView)
        webViewHolder = card
        card.scrollWebViewTo(webView) { webView.scrollToOffset(scroll.y) }
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    private fun returnWebView(card: Card) {
        card.detachWebView(webView)
        card.webView = null
        webViewHolder = null
        onWebViewAttached(webView)
    }

    /** Moves [card] to [ratio] of its slide: 0 is below the screen, 1 is resting. */
    private fun slide(card: Card, ratio: Float) {
        setSlideRatio(ratio, card)
    }

    /** Hides what the shown card covers; the snapshot stands in for it. */
    private fun coverBelow(card: Card) {
        val index = stack.indexOf(card)
        val below = stack.getOrNull(index - 1) as? ComponentView
        if (below != null) below.visible = false else slidingItems.forEach { it.visible = false }
    }

    private fun uncoverBelow(card: Card) {
        val index = stack.indexOf(card)
        val below = if (index >= 0) stack.getOrNull(index - 1) else stack.lastOrNull()
        if (below != null) (below as ComponentView).visible = true else slidingItems.forEach { it.visible = true }
    }

    private fun ComponentView.snapshotImage(): BitmapImageView =
        BitmapImageView.fromBitmap(renderToBitmap(), context)

    /** How the user moved between the pages of a card. */
    enum class NavigationDirection {
        CardInteraction,
        SwitcherOpen,
        SwitcherClose,
        RacingNavBar,
        WebviewCardBack,
        AtoZMenuOpen,
        AtoZMenuClose
    }

    /** Darkens the page under a card; its alpha follows the card's slide. */
    class DimView(context: Context) : ComponentView(context) {
        var colour: Color2 = Color2(0, 0.4f)

        override fun onFirstAttach() {
            includeInLayout = false
            alpha = 0f
        }

        override fun onChildrenUpdate() {
            superview?.let {
                width = it.width
                height = it.height
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, colour)
        }
    }

    companion object {
        const val SLIDE_SECONDS = 0.3f

        /** The main module, which knows the casino tab while that tab shows. */
        var current: SlideStateHolder? = null
            private set

        @JvmStatic
        fun setMainModuleDelegate(delegate: SlideStateHolder) {
            current = delegate
        }
    }

    // Replayable: MainModule registers each tab with ReloadManager, which replays it after an app
    // reload; the tab cards (InPlayCard, SportsCard) read replaying and extend startReplay/endReplay.
    override var replaying: Boolean = false
    override var replayableDelegate: ReplayListener? = null

    override fun replay() = startReplay()

    /** Reloads the tab's page; the replay ends when the reload has finished. */
    open fun startReplay() {
        replaying = true
        replayableDelegate?.onReplayStarted(this)
        webView.reload { endReplay() }
    }

    open fun endReplay() {
        replaying = false
        replayableDelegate?.onReplayFinished(true, this)
    }
}
