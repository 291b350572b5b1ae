/*
 * Shows a gaming web view as a card: the view sits in a content area 45 units below the top, and a
 * 45×45 close button is pinned to the top-right corner. onFirstAttach builds the child views,
 * loads url, registers the Gaming message handler and subscribes to viewport changes. Width and
 * height are then recomputed from the viewport, differently when it is wider than tall. Height and
 * Y changes are applied through UiState.registerObserver callbacks, and popup shown/hidden events
 * reach page script through window.postMessage.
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
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.sportsbook.MainActivity
import java.lang.ref.WeakReference
import app.theme.ThemePresets
import app.webcache.WebViewCache

/**
 * Popup card hosting a gaming web view below a close button.
 */
internal class PopupCardView(
    context: Context,
    private val requiresGamingHeader: Boolean = false
) : InjectedCardView(context), Card, CardPage {


    /**
     * Event names posted into the page by onPopupShown and onValidated.
     */
    companion object {
        private const val POPUP_SHOWN_TOPIC = "sp2s.popup.shown"
        private const val POPUP_HIDDEN_TOPIC = "sp2s.popup.hidden"
    }

    /**
     * Only ever cleared in onCardHidden; while set, its width follows the card in landscape.
     */
    private var overlay: ComponentView? = null
    override var replayInProgress: Boolean = false
    /**
     * Must be assigned before the view is attached to a window, or onAttachedToWindow throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameCardVisibilityService: CardVisibilityTracker
    /**
     * Backs the height getter; it is written only inside the viewport callback in
     * updateHeightFromInsets.
     */
    private var cardHeight = 0f
    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    override var userNotificationPopupDelegate: PopupFactory? = null
    override var delegate: WeakReference<CardStackListener>? = null
    override var screenshot: SnapshotCardView? = null
    override var blackground: ComponentView? = null
    override var returningScroll: Point2? = null
    override var lockNavigation: Boolean = false
    override var savedSwipeTopics: SwipeTopics? = null
    override var cardstack: CardStack? = null
    override val switcherMenuOpen: Boolean = false
    override var mainModuleDelegate: CardProgress? = null

    override val allSwipeTopics: List<String> = emptyList()
    override val cardSwitcherColour: Color2 = ThemePresets.PresetUmber1
    override var returningURL: String = ""
    override var topic: String = ""
    override var slideState: ScrollState = ScrollState()
    override var webView: BridgedWebView? = WebGameView(context)
    override var initPageData: String = ""
    override val sideSwipeable: Boolean = true
    override var customUrl: String? = ""
    override var url: String? = ""
    /**
     * Radii for the rounded background drawn in onDrawGraphics: 10 for the first two entries and 0
     * for the last two.
     */
    private val cornerRadii = floatArrayOf(
        10f,
        10f,
        0f,
        0f
    )
    private val closeButton = CloseButton(context)
    private val contentArea = LayoutView(context)
    override var reloadEnabled: Boolean = true

    override val cardContext: Context get() = context
    override val removalNavigationURL: String get() = ""

    override val overScroll: Float get() = 0f
    override fun onValidated() { webView?.evaluateJavaScript("window.postMessage('${POPUP_HIDDEN_TOPIC}')") }
    override fun onPopupShown() { webView?.evaluateJavaScript("window.postMessage('${POPUP_SHOWN_TOPIC}')") }
    override fun isNavigationLocked(): Boolean = false

    /**
     * Undoes what onFirstAttach set up: removes the popup listener, fires pagehide so page script
     * can react, and drops the Gaming handler before destroying the web view. The webView property
     * itself stays non-null.
     */
    override fun onCardDismissed() {
        PopupManager.removeListener(this)
        webView?.run {
            evaluateJavaScript("window.dispatchEvent(new Event(\"pagehide\"));")
            unregisterMessageHandler(JsMessageType.Gaming)
            destroy()
        }
    }

    /**
     * closeButton is kept out of the vertical stack so that it can be placed by hand. contentArea
     * starts at y = 45, which is the close button's height.
     */
    override fun onFirstAttach() {
        closeButton.includeInLayout = false
        closeButton.setTapHandler { notifyDelegateClosed(it) }
        contentArea.y = 45f
        UiState.registerObserver(this, "setCardOrientation") { layoutPopupBounds(it) }
        addChild(contentArea)
        contentArea.layout = verticalStack()
        PopupManager.addListener(this)
        addChild(closeButton)
        // Hands the web view back to WebViewCache when caching is on, and clears overlay.
        onCardHidden()
        webView?.run {
            suspended = false
            percentWidth = ScreenMetrics.defaultPercentWidth()
            UiState.registerObserver { adjustWebViewHeight(this, it) }
            // The user-agent suffix is " gen6em card" when requiresGamingHeader is set; otherwise
            // " sports" is added to it.
            customUserAgent =
                if (requiresGamingHeader) webview.settings.userAgentString + " gen6em card"
                else webview.settings.userAgentString + " gen6em card sports"
            // The page loads only when url is non-null; its default is the empty string.
            this@PopupCardView.url?.let { loadUrl(it) }
            contentArea.addChild(this)
            registerMessageHandler(GamesCardHandler(this@PopupCardView), JsMessageType.Gaming)
            GlobalState.user.balanceModel.refreshBalances()
        }
        slideState.animating = true
        ActionEvents.log(UserEvent.InstantGames)
    }

    /**
     * For a landscape viewport 900 wide with insets left 40 and right 30, the card becomes 830
     * wide and the close button moves to x = 830 − 45 = 785. In portrait the card takes the full
     * width, and its y comes from slideState.
     */
    private fun layoutPopupBounds(ui: ViewportMetrics) {
        if (ui.width > ui.height) {
            y = ui.insetTop
            width = ui.width - (ui.insetLeft + ui.insetRight)
            contentArea.width = width
            overlay?.width = width
            closeButton.x = width - closeButton.width
        } else {
            y = slideState.measureOnUi()
            width = ui.width
            contentArea.width = ui.width
        }
        webView?.width = width
    }

    // In landscape the system insets are taken off the card height.
    private fun updateHeightFromInsets(value: Float, it: ViewportMetrics) {
        // Landscape: value 800 with top inset 20 and bottom inset 10 gives cardHeight 770 and a
        // web view 725 high. Portrait: value 800 with top inset 30 gives a web view 800 − 85 = 715
        // high.
        if (it.width > it.height) {
            cardHeight = value - (it.insetTop + it.insetBottom)
            webView?.setHeight(cardHeight - 45)
        }
        else {
            cardHeight = value
            webView?.setHeight(cardHeight - (it.insetTop + 55))
        }
    }

    /**
     * Only landscape resizes the web view: it gets the card height minus the 45-unit header.
     */
    private fun adjustWebViewHeight(webView: BridgedWebView, it: ViewportMetrics) {
        if (it.width > it.height) webView.setHeight(height - 45)
        else height
    }

    /**
     * The position is not set here; applySlideY applies it once viewport metrics arrive.
     */
    override fun setY(value: Float) {
        UiState.registerObserver { applySlideY(value, it) }
    }

    override var height: Float
        get() = cardHeight
        set(value) {
            // Skipped when the value is unchanged. Otherwise super.height is set at once, and
            // cardHeight is set later in the callback.
            if(cardHeight == value) return

            UiState.registerObserver { updateHeightFromInsets(value, it) }

            super.height = value
            requestChildUpdate()
            markGraphicsInvalidated()
        }

    /**
     * Subscribes the card to the web view, resets the progress delegate's state and empties
     * WebViewCache.
     */
    override fun onWebViewAttached(webView: BridgedWebView) {
        webView.addDelegate(this@PopupCardView)
        mainModuleDelegate?.clearState()
        WebViewCache.clear()
    }

    override fun scrollWebViewTo(
        webView: BridgedWebView,
        scrollToPosition: (() -> Unit)?
    ) {
        // The scrollToPosition callback is never invoked; the card stops listening and the
        // activity is locked to landscape.
        webView.removeDelegate(this@PopupCardView)
        MainActivity.lockLandscape()
    }

    override fun navigateTo(switcherHash: String, locationHash: String) { }

    override fun onWebViewClose() {
        GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
    }

    override fun onPageReload() { }
    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) { }

    override fun onFinishLoad() { }
    override fun onWebPageReady() { }

    override fun onScrollRatio(ratio: Float) { }

    override fun onCardRestored() { }

    override fun onCardPaused() { }

    /**
     * Takes the same steps as a tap on the close button: clear progress state, then report the
     * removal to the stack listener, if it is still alive.
     */
    override fun onCardReleased() {
        mainModuleDelegate?.clearState()
        delegate?.get()?.onCardRemoved(this)
    }

    private fun notifyDelegateClosed(it: Tap) {
        mainModuleDelegate?.clearState()
        delegate?.get()?.onCardRemoved(this)
    }

    override fun onCardCreated() { }

    /**
     * Does nothing when caching is disabled, so overlay then stays as it is.
     */
    override fun onCardHidden() {
        if (!WebViewCache.isCacheEnabled) return
        WebViewCache.release(webView, context)
        overlay = null
    }

    override fun onWebViewPause() { }
    override fun onSuspendChanged(suspended: Boolean) { }

    /**
     * With a grandparent view, the height is set to the viewport height minus the delegate's
     * progress, read as 0 when there is no delegate (900 − 120 = 780), and landscape is locked.
     * Without one, portrait is locked only when landscape isn't already locked and the current tab
     * isn't CASINO.
     */
    override fun onCardShown() {
        val parent = parent?.parent
        if (parent != null) {
            GlobalState.validator.postCallback {
                UiState.registerObserver {
                    height = it.height - (mainModuleDelegate?.progress ?: 0).toFloat()
                    MainActivity.lockLandscape()
                }
            }
        } else {
            if (!MainActivity.isLandscapeLocked() && AppNavigationManager.instance.currentTab != NavigationTab.CASINO)
                MainActivity.lockPortrait()
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetCharcoal3, cornerRadii)
    }

    /**
     * The width may have changed, so the close button is realigned to the right edge.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        closeButton.x = width - closeButton.width
    }

    /**
     * A replay in progress, or reload being disabled, only clears the replay flag. Otherwise
     * navigation is unlocked and the page reloads.
     */
    override fun onCardReset() {
        if (replayInProgress || !reloadEnabled) replayInProgress = false
        else {
            lockNavigation = false
            webView?.reload()
        }
    }

    override fun getUrlForWebView( webView: WebFooterView ): String = ""

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The identity hash is the key, so this call and removeCard in onDetachedFromWindow must
        // pass the same instance.
        gameCardVisibilityService.addCard(System.identityHashCode(this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        gameCardVisibilityService.removeCard(System.identityHashCode(this))
    }

    override fun onPageRatio(ratio: Float) { }

    override val supportsFullScreenPresentation: Boolean get() = false


    /**
     * Positions above slideState's measured value are ignored. In landscape, a position at or
     * above the top inset is clamped to it: with measure 0 and inset 24, newY 10 gives y = 24.
     */
    private fun applySlideY(newY: Float, ui: ViewportMetrics) {
        //only set if not at a limit
        if (newY < slideState.measureOnUi()) return
        if (ui.width > ui.height && newY <= ui.insetTop) super.setY(ui.insetTop)
        else super.setY(newY)
    }

    /**
     * Uses a bitmap of this card's current rendering as a fixed-size background, outside layout.
     */
    override fun createBackground(context: Context): ComponentView =
        ComponentView(context).apply{
            val image = BitmapImageView.fromBitmap(this@PopupCardView.renderToBitmap(), context)
                .apply{
                    preserve = true
                    pool = true
                }
            addChild(image)
            width = image.width
            height = image.height
            includeInLayout = false
        }

    /**
     * Draws an X from two 1-unit strokes, each running diagonally between 17 and 29 on both axes,
     * inside a transparent 45×45 hit area.
     */
    class CloseButton(context: Context) : ComponentView(context) {
        private val arm1Start = Point2(17f, 17f)
        private val arm1End = Point2(17f + 12f, 17f + 12f)

        private val arm2Start = Point2(17f, 17f + 12f)
        private val arm2End = Point2(17f + 12f, 17f)

        override fun onFirstAttach() {
            markTransparent()
            width = 45f
            height = 45f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, arm1Start, arm1End)
            graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, arm2Start, arm2End)
        }
    }

}
