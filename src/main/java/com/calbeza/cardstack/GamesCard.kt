/*
 * Shows a games web page inside a stack card, drawn with rounded corners and a cross-shaped close
 * button. On first attach it lays out the button, sizes and loads the web view, and registers a
 * Gaming message handler and a popup listener. The page's messages are decoded from JSON by
 * GamingBridge into GamingPayload and handled as navigation, closing the card, or opening a
 * notification popup. Popup events go back to the page through window.postMessage, and
 * onCardDismissed unregisters the popup listener and message handler and destroys the web view.
 * Most other Card members are fixed values, plain backing fields or empty handlers.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.reporting.ErrorLog
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ValidationListener
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.UserEvent as CustomLevel
import com.calbeza.gen6.util.ActionEvents as UsageTracker
import app.webcache.WebViewCache
import com.google.gson.Gson
import java.lang.ref.WeakReference
import app.theme.ThemePresets
import GalmeRio.RemoteConfigFetchContinuation

class GamesCard(context: Context) : BaseCardView(context), Card, WebBridgeListener, ValidationListener {
    companion object {
        /**
         * Posted to the page from onPopupShown, while the hidden message is posted from
         * onValidated.
         */
        private const val POPUP_SHOWN_MESSAGE = "sp2s.popup.shown";
        private const val POPUP_HIDDEN_MESSAGE = "sp2s.popup.hidden";
    }

    private var requiresPageControlFlag = false
    private var pageControlFeatureEnabledFlag = false
    /**
     * Builds the popup for a NAV_MEMBERS_NOTIFICATIONS message; while it is null, that message
     * does nothing.
     */
    var userNotificationPopupDelegate: PopupFactory? = null
    /**
     * A weak reference, so the card does not keep its listener alive; the close tap,
     * onCardReleased and the CLOSE message all reach onCardRemoved through it and do nothing once
     * it is cleared.
     */
    override var delegate: WeakReference<CardStackListener>? = null
    private var screenshotValue: SnapshotCardView? = null
    private var blackgroundValue: ComponentView? = null
    private var returningScrollValue: Point2? = null
    private var lockNavigationValue = false
    private var savedSwipeTopicsValue: SwipeTopics? = null
    private var cardstackValue: CardStack? = null
    private var switcherMenuOpenValue = false

    override var customUrl: String? = ""

    override val removalNavigationURL: String
        get() = ""

    override val allSwipeTopics: List<String> = emptyList()
    override val overScroll: Float
        get() = 0f
    override var lockNavigation: Boolean
        get() = lockNavigationValue
        set(value) {
            lockNavigationValue = value
        }
    override var savedSwipeTopics: SwipeTopics?
        get() = savedSwipeTopicsValue
        set(value) {
            savedSwipeTopicsValue = value
        }
    override var screenshot : SnapshotCardView?
        get() = screenshotValue
        set(value) {
            screenshotValue = value
        }
    override var blackground : ComponentView?
        get() = blackgroundValue
        set(value) {
            blackgroundValue = value
        }
    override var cardstack: CardStack?
        get() = cardstackValue
        set(value) {
            cardstackValue = value
        }
    override var topic = ""
    override var slideState = ScrollState()
    /**
     * Nullable, so every use goes through ?.; onFirstAttach sets up the web view only when it is
     * non-null.
     */
    override var webView: BridgedWebView? = BridgedWebView(context)
    override var initPageData = ""
    override val sideSwipeable = true
    override val switcherMenuOpen: Boolean
        get() = switcherMenuOpenValue
    /**
     * A val assigned once, in the init block below.
     */
    override val cardSwitcherColour: Color2
    override val supportsFullScreenPresentation: Boolean = false

    override var pageControlFeatureEnabled: Boolean
        get() = pageControlFeatureEnabledFlag
        set(value) {
            pageControlFeatureEnabledFlag = value
        }

    override var requiresPageControl: Boolean
        get() = requiresPageControlFlag
        set(value) {
            requiresPageControlFlag = value
        }

    override var returningScroll: Point2?
        get() = returningScrollValue
        set(value) {
            returningScrollValue = value
        }
    init {
        cardSwitcherColour = ThemePresets.PresetUmber1
    }

    var url: String? = ""

    private val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)

    override fun onCardPaused() {}

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetCharcoal3, cornerRadii)
    }

    override fun isNavigationLocked(): Boolean = false

    override fun onCardReset() {
        // Clears the navigation lock and reloads whatever page the web view now shows, not
        // necessarily url.
        lockNavigation = false
        webView?.reload()
    }

    override fun onCardShown() {}

    override fun onCardReleased() {
        // Releasing is reported to the listener the same way as a tap on the close button.
        delegate?.get()?.onCardRemoved(this)
    }

    override fun onWebPageReady() {}

    override fun onCardRestored() {}

    override fun onCardCreated() {}

    override var returningURL: String = ""

    override fun onWebViewPause() {}

    override fun onPageReload() {}

    override fun onPageRatio(ratio: Float) {}

    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {}

    override fun onFirstAttach() {
        // The 45 top padding matches the 45 by 45 CrossIcon. The close button is kept out of
        // layout and placed at the right edge in onChildrenUpdate.
        layout = verticalStack(topMargin = 45f)
        closeButton.includeInLayout = false
        // The tap only asks the listener to remove this card; the card does not remove itself.
        closeButton.setTapHandler { delegate?.get()?.onCardRemoved(this) }
        // Paired with removeListener in onCardDismissed, so onPopupShown and onValidated are
        // called only between attach and dismissal.
        PopupManager.addListener(this)
        addChild(closeButton)
        val web = webView
        if (web != null) {
            web.suspended = false
            web.setPercentWidth(ScreenMetrics.defaultPercentWidth())
            // Each time UiState reports insets, the web view height becomes the card height less
            // the bottom inset and 55; for example, height 800 and insetBottom 34 give 800 - (34 +
            // 55) = 711.
            UiState.registerObserver { insets ->
                web.setHeight(height - (insets.insetBottom + 55f))
            }
            // Appends " gen6" to the default user agent string that the web view sends.
            web.customUserAgent = web.webview.settings.userAgentString + " gen6"
            // web.setJalvedor(true): no web view in the tree has this member (the newer game cards dropped it).
            // A null url skips loading, while the default empty url is still passed to loadUrl.
            url?.let { pageUrl ->
                web.loadUrl(pageUrl)
            }

            addChild(web)
            // Gaming messages from the page go to a new GamingBridge that holds this card; the
            // handler is unregistered in onCardDismissed.
            web.registerMessageHandler(GamingBridge(this), JsMessageType.Gaming)
            // Opening the games page refreshes the balances, as the newer game cards do here.
            GlobalState.user.balanceModel.refreshBalances()
        }
        slideState.animating = true
        // Records an InstantGames user event on each first attach.
        UsageTracker.track(CustomLevel.InstantGames)
    }

    override fun createBackground(context: Context): ComponentView {
        val view = ComponentView(context)
        // A bitmap rendered from this card is wrapped in an image view, and the returned container
        // takes that bitmap's size and stays out of layout.
        var bitmap = renderToBitmap()
        var backing = BitmapImageView.fromBitmap(bitmap, context)
        backing.preserve = true
        backing.pool = true
        view.addChild(backing)
        view.setWidth(backing.width)
        view.setHeight(backing.height)
        view.includeInLayout = false
        return view
    }

    override fun onWebViewAttached(webView: BridgedWebView) {
        // The card listens to the web view from attach until scrollWebViewTo removes it again.
        webView.addDelegate(this)
        // Clears WebViewCache on every attach.
        WebViewCache.clear()
    }
    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        webView.removeDelegate(this)
    }

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun getUrlForWebView(webView: WebFooterView): String = ""

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The button is out of layout, so after each children update its x is set by hand to align
        // it right; for example, width 400 with a 45-wide button gives x 355.
        closeButton.x = width - closeButton.width
    }

    class CrossIcon(context: Context) : ComponentView(context) {
        /**
         * Stroke endpoints in the 45 by 45 box: small to large is one diagonal and tall to wide
         * the other, so the two lines cross at about 23, 23.
         */
        private val small = Point2(17f, 17f)
        private val large = Point2(29f, 29f)
        private val tall = Point2(17f, 29f)
        private val wide = Point2(29f, 17f)

        override fun onFirstAttach() {
            markTransparent()
            setWidth(45f)
            setHeight(45f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, small, large)
            graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, tall, wide)
        }
    }

    override fun onWebViewClose() {
        // On close, the edit bets module is switched to the Skeleton layout when a global listener
        // exists.
        val editBetsModule = GlobalState.listener?.editBetsModule
        editBetsModule?.setSource(LayoutType.Skeleton);
    }

    override fun navigateTo(switcherHash: String, locationHash: String) {
    }

    override fun setY(y: Float) {
        // Only a y greater than slideState.measureOnUi() is applied; an equal or smaller value is
        // ignored, so this setter never moves the card to or past that value.
        if (y > slideState.measureOnUi()) {
            super.setY(y)
        }
    }

    override fun onValidated() {
        // A validation tells the page that the popup is hidden.
        this.webView?.evaluateJavaScript("window.postMessage('$POPUP_HIDDEN_MESSAGE')")
    }

    override fun onPopupShown() {
        this.webView?.evaluateJavaScript("window.postMessage('$POPUP_SHOWN_MESSAGE')")
    }

    override fun onCardDismissed() {
        // Undoes the registrations from onFirstAttach, and the handler is unregistered before the
        // web view is destroyed.
        PopupManager.removeListener(this)
        webView?.unregisterMessageHandler(JsMessageType.Gaming)
        webView?.destroy()
    }

    /**
     * Initialised during construction, so the button exists before onFirstAttach uses it, even
     * though it is declared later.
     */
    private var closeButton: CrossIcon = CrossIcon(context)

    override fun onScrollRatio(ratio: Float) {
    }

    /**
     * Every field is nullable with a default, so Gson fills only the keys present, and message
     * selects the action in GamingBridge.
     */
    @DataModel
    data class GamingPayload(
        var message: String? = null,
        var url: String? = null,
        var notificationSequence: String? = null
    )

    // Handles the messages posted by the games web page.
    class GamingBridge(card: GamesCard) : MessageHandler {
        /**
         * A nullable var, so every use of the card goes through ?.
         */
        var card: GamesCard? = card
        override fun postMessage(message: String) {
            // Empty messages are ignored before any decoding.
            if (message != "") {
                var pm: GamesCard.GamingPayload? = null
                try {
                    val gson: Gson = Gson()
                    // Malformed JSON is logged and leaves pm null, which drops the message.
                    pm = gson.fromJson(message, GamesCard.GamingPayload::class.java)
                } catch (e: Exception) {
                    ErrorLog.logError("Failed to decode GamingPayload - ${e.message}")
                }

                pm?.let {
                    // For NAV, a url containing /Exit/ is loaded in the card's own web view, and
                    // any other url is handed to app navigation; a NAV without a url does nothing.
                    if (it.message == "NAV") {
                        it.url?.let { u ->
                            if (u.contains("/Exit/")) {
                                card?.webView?.loadUrl(u)
                            } else {
                                AppNavigationManager.navigateTo(u)
                            }
                        }
                    } else if (it.message == "CLOSE") {
                        // The argument is evaluated only when the chain reaches a listener, so
                        // card!! runs after card was found non-null.
                        card?.delegate?.get()?.onCardRemoved(card!!)
                    } else if (it.message == "NAV_MEMBERS_NOTIFICATIONS") {
                        it.notificationSequence?.let { notifSeq ->
                            val url =
                                RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false) + "/members/services/notifications/process/?em=1&NotificationSequence=$notifSeq&prdid=1"
                            // popupCallback is passed as a reference bound to this bridge; without
                            // a delegate or a returned popup, nothing is added to PopupManager.
                            val popup = card?.userNotificationPopupDelegate?.createPopup(url, ::popupCallback)
                            popup?.let {
                                PopupManager.addPopup(it)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reloads the card's url into the web view, and does nothing when the card or url is null.
         */
        fun popupCallback() {
            card?.url?.let {
                card?.webView?.loadUrl(it)
            }
        }
    }
}
