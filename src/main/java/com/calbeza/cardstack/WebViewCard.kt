/*
 * Shows a web page inside a card stack, in a navigatable web view under a title bar and a close
 * cross, with back/forward arrows and a footer linked to the web view. openUrlInCard picks the
 * card for a URL. A /sportsnews URL always gets a new card. Any other URL reuses the card cached
 * for that card stack, or creates one, after remote-config settings are added to "members" URLs.
 * Setup is split across steps: onFirstAttach adds the cross and title, onLayoutChildren adds and
 * loads the web view once a url is set, and onPageReload links the footer. Web view callbacks then
 * keep the title, arrows and automatic back navigation up to date, and skipNextCardBack suppresses
 * one automatic back step.
 */
package com.calbeza.cardstack

import android.content.Context
import android.content.Intent
import android.text.Html
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.activitylimitmodule.MembersRealityCheckView
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.TMXStatusCode
import config2.RemoteConfig
import java.lang.ref.WeakReference
import logging.EntryType as LogCategory
import logging.LogLevel
import app.theme.ThemePresets

/**
 * A card that shows a web page in a [NavigatableWebView], with a title, a close cross and a footer.
 */
open class WebViewCard(context: Context) : InjectedCardItemView(context),
    Card,
    WebBridgeListener,
    NavigationDelegate,
    IntentListener {

    //region Fields
    override var returningURL: String = ""
    override var returningScroll: Point2? = null
    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    override val removalNavigationURL: String
        get() = ""

    /**
     * Links the footer and the web view both ways, so each holds the other. It then registers a
     * UiState observer that pins the footer to the bottom: a height of 800 and a footer of 60 give
     * y 740. Finally it asks for a new layout pass.
     */
    override fun onPageReload() {
        footer.delegate = webView as NavigatableWebView
        (webView as NavigatableWebView).footer = footer
        UiState.registerObserver {
            footer.y = it.height - footer.height
        }
        markLayoutPending()
    }

    /**
     * These card lifecycle and slide hooks do nothing here. Only onCardActivated and
     * onSwitcherOpened are open for subclasses to override.
     */
    open fun onCardActivated() {}

    fun onCardDeactivated() {}

    final override fun onCardReleased() {}

    fun onSlideInStarted() {}

    fun onSlideInCompleted() {}

    fun onSlideOutStarted() {}

    fun onSlideOutCompleted() {}

    open fun onSwitcherOpened() {}

    fun onSwitcherClosed() {}

    fun onSlideInProgress(ratio: Float) {}

    fun onSlideOutProgress(ratio: Float, fromBackButton: Boolean) {}

    /**
     * Calls the WebBridgeListener default but ignores its result, so this card returns false for
     * every URL.
     */
    final override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    final override fun onMessage(type: JsMessageType, message: String) {
        super<WebBridgeListener>.onMessage(type, message)
    }

    companion object {
        /** Host that is told when a web view card is closed with the cross. */
        var sharedCardRef: WeakReference<CardPageHost>? = null

        /**
         * Holds at most one cached card per card stack. Entries are added by openUrlInCard and
         * removed by onWebViewAttached when the cached card's web view is attached.
         */
        private val webViewsByContext = mutableMapOf<CardStack, WebViewCard>()
    }

    fun openUrlInCard(context: Context, forContext: CardStack, url: String) {
        val domainExtra = (java.net.URI(GlobalState.getBaseUrl()).host ?: "").replace("www", "extra")
        var finalUrl = url
        if (url.contains("members")) {
            var realityCheckSettings = ""
            // remoteConfig is lateinit, so it must be set on the card this is called on before any
            // "members" URL is opened. Otherwise this read throws
            // UninitializedPropertyAccessException.
            val remoteConfigValues = remoteConfig.config
            for ((key, value) in remoteConfigValues) {
                // Each key with the "uprc_" prefix adds "key~value," without the prefix. For
                // example, uprc_a=1 and uprc_b=2 give "a~1,b~2," before the trailing comma is
                // dropped.
                if (key.startsWith("uprc_")) {
                    val k = key.replace("uprc_", "")
                    realityCheckSettings += "$k~$value,"
                }
            }

            if (realityCheckSettings.isNotEmpty()) {
                // Drop the trailing separator.
                realityCheckSettings = realityCheckSettings.dropLast(1)
                // Uses "&" only when the part before any fragment already has a query string;
                // otherwise "?" starts one.
                val appendChar = if (url.substringBefore("#").contains("?")) "&" else "?"
                finalUrl = if (url.contains("#")) {
                    val splitUrl = url.split("#")
                    "${splitUrl[0]}${appendChar}uprc=$realityCheckSettings#${splitUrl[1]}"
                } else {
                    "$url${appendChar}uprc=$realityCheckSettings"
                }
            }
            GlobalState.getLogger().log(
                "Loading members url in web view card",
                LogLevel.INFO,
                mapOf("url" to finalUrl)
            )
        }

        val domainUrl = finalUrl.replace("[DOMAIN_EXTRA]", domainExtra)

        // News URLs always get a fresh card that is neither cached nor navigation-locked. The
        // check uses the URL as passed in.
        if (url.contains("/sportsnews")) {
            val newsCard: WebViewCard = WebViewCard(context)
            newsCard.url = domainUrl
            forContext.pushCard(newsCard)
            return
        }

        // Lookup existing WebViewCard, or create one if it doesn't exist.
        val webViewCard = webViewsByContext[forContext]
        // With no cached card, the url is set before the push so that onLayoutChildren can find it
        // and load the page.
        if (webViewCard == null) {
            val newCard = WebViewCard(context)
            webViewsByContext[forContext] = newCard
            newCard.url = domainUrl
            newCard.lockNavigation = finalUrl.contains("locknavigation=true")
            forContext.pushCard(newCard)
            return
        }

        // For cards we retrieve from the cache, if locknavigation has changed for this URL,
        // the lock should refresh.
        webViewCard.lockNavigation = finalUrl.contains("locknavigation=true")
        // A cached card is not pushed again; its existing web view loads the new URL in place.
        webViewCard.webView?.loadHash(domainUrl)
    }

    override var topic: String = ""
    override var customUrl: String? = null
    var url: String? = null
    /**
     * Locking hides the cross by making it fully transparent, and unlocking shows it again.
     * Setting the same value does nothing.
     */
    override var lockNavigation: Boolean = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            cross.alpha = if (value) 0f else 1f
        }
    override var initPageData: String = ""
    var webViewCardTitleDelegate: CardTitleHost? = null
    /**
     * Set by tryGoBack. The next onWebViewClose or onFinishLoad reads it to skip one automatic
     * back step, then clears it.
     */
    private var skipNextCardBack: Boolean = false
    override var switcherMenuOpen: Boolean = false
    lateinit var remoteConfig: RemoteConfig

    /**
     * Added to the card only for URLs without "members", through showProgress in onLayoutChildren.
     */
    private var progressIndicator: ArrowNavigationView = ArrowNavigationView(context)
    val footer: FooterView = FooterView(context)
    override var screenshot: SnapshotCardView? = null
    override var blackground: ComponentView? = null
    override var slideState: ScrollState = ScrollState()
    override var cardstack: CardStack? = null

    // Only the top corners are rounded.
    private val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)
    override var delegate: WeakReference<CardStackListener>? = null
    override val swipeTopics: SwipeTopics
        get() = super<Card>.swipeTopics

    override val allSwipeTopics: List<String> = emptyList()
    override var savedSwipeTopics: SwipeTopics? = null
    override val cardSwitcherColour: Color2 = ThemePresets.PresetGreyDark0
    override val overScroll: Float
        get() = 0f
    override val supportsFullScreenPresentation: Boolean
        get() = false
    override val sideSwipeable: Boolean = false

    /**
     * Hides the keyboard before the default scroll runs.
     */
    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        MainActivity.hideKeyboard()
        super<Card>.scrollWebViewTo(webView, scrollToPosition)
    }

    var titleTextContainer: ComponentView = ComponentView(context)
    var titleText: AutosizeTextView = AutosizeTextView(context)
    var cross: CardCross = CardCross(context)

    /**
     * Always created as a NavigatableWebView. onPageReload and onCardReset cast to that type, so
     * assigning another BridgedWebView type would throw ClassCastException there.
     */
    override var webView: BridgedWebView? = NavigatableWebView(context).apply {
        bypassTouches = true
    }

    /**
     * Makes this card the indicator's delegate and adds the indicator as a child. Both arrows
     * start disabled until onWebViewUrlChanged or onFinishLoad sets them from the web view's
     * history.
     */
    open fun showProgress() {
        progressIndicator.delegate = this
        addChild(progressIndicator)
        progressIndicator.setArrowStates(false, false)
    }

    /**
     * True only for FullWebviewOfferCard instances; setY uses it to lift the position limit.
     */
    open fun getIsFullWebviewCard(): Boolean {
        return this is FullWebviewOfferCard
    }

    /**
     * Draws a white cross at 70% opacity. A later change to lockNavigation resets the alpha to 0
     * or 1.
     */
    fun applyDimmedCrossStyle() {
        cross.crossColor = ThemePresets.PresetWhite
        cross.alpha = 0.7f
    }

    /**
     * The title style is applied on every pass. The web view setup below waits until both url and
     * webView are non-null.
     */
    override fun onLayoutChildren() {
        titleText.textFormat = (
            TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetSlateGrey0, Gravity.center)
        )
        titleText.setUserInteractionEnabled(false)
        val url = url
        if (url.isNullOrEmpty()) {
            return
        }
        val webView = webView ?: return
        // Set up once: adding the web view and onPageReload mark this card's layout pending, which
        // would otherwise run this again within the same frame without end.
        if (webView.superview === this) return

        webView.suspended = false
        // Both values are read straight after the observer is registered. They hold the observer's
        // values only if it has already run; otherwise they stay 0.
        var screenWidth = 0f
        var topInset = 0f
        UiState.registerObserver {
            screenWidth = it.width
            topInset = it.insetTop
        }
        webView.setWidth(screenWidth)
        // Leaves room for the top inset plus 55 units: a height of 800 with an inset of 24 gives
        // 721.
        webView.setHeight(height - (topInset + 55f))

        webView.loadHash(url)
        webView.addDelegate(this)
        addChild(webView)

        // Both handlers are removed again by type in onDestroy.
        webView.registerMessageHandler(WebviewCardMessageHandler(context, this), JsMessageType.Members)
        webView.registerMessageHandler(JsMessageBridge(this), JsMessageType.Extra)

        // Pages without "members" are made shorter and get the arrow indicator. With height 800
        // and inset 24 the result is 800 - 61 - 74 = 665, which is 56 less than the members case.
        if (this.url?.contains("members") == false) {
            webView.setHeight(height - 61 - (topInset + 50))
            webView.setWidth(screenWidth)

            showProgress()
        }

        onPageReload()
    }

    /**
     * Steps the card stack back only when the web view has history and the last close did not come
     * from tryGoBack. The flag is cleared either way.
     */
    final override fun onWebViewClose() {
        val webView = webView ?: return

        if (!skipNextCardBack && webView.canNavigateBack) {
            cardstack?.navigate(CardStack.NavigationDirection.WebviewCardBack)
        }
        skipNextCardBack = false

        GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
    }

    final override fun navigateTo(switcherHash: String, locationHash: String) {}

    final override fun getUrlForWebView(webView: WebFooterView): String {
        return ""
    }

    final override fun selectTopic(topic: String) {
        super<Card>.selectTopic(topic)
    }

    /**
     * The cross is left out of the vertical stack and placed by hand in onChildrenUpdate. Tapping
     * it removes the card through the listener and resets the shared host. The UiState observer is
     * keyed to this card so onDestroy can remove it. The intent listener is removed in
     * onWebViewAttached.
     */
    override fun onFirstAttach() {
        layout = verticalStack()

        cross.setIncludeInLayout(false)
        cross.setTapHandler {
            delegate?.get()?.onCardRemoved(this)
            sharedCardRef?.get()?.reset()
        }

        addChild(cross)
        titleTextContainer.addChild(titleText)
        addChild(titleTextContainer)

        slideState.loaded = true

        UiState.registerObserver(this) {
            webView?.setWidth(it.width)
        }

        MainActivity.addIntentListener(this)
    }

    /**
     * The arrow requests map directly onto the inner WebView's history.
     */
    final override fun onPreviousRequested() {
        webView?.webview?.goBack()
    }

    final override fun onNextRequested() {
        webView?.webview?.goForward()
    }

    /**
     * The title container and the title are 44 units narrower than the card, and the cross sits
     * flush against the right edge. At width 400, the title is 356 wide with 44 left padding, and
     * the cross is 45 wide, so x becomes 355.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        titleTextContainer.setHeight(45f)
        titleTextContainer.setWidth(width - 44f)

        titleText.paddingLeft = 44f

        titleText.autosizeToTextHeight = true
        titleText.setWidth(width - 44f)
        titleText.setY(12.5f)
        cross.setX(width - cross.width)
    }

    /**
     * Fills the card with white, rounding only the top corners.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetWhite, cornerRadii)
    }

    /**
     * Tries, in order, to remove the web view's second child view, then to go back in history. It
     * returns false when neither applies, so the caller can close the card. The skip flag is set
     * in every case, including when false is returned.
     */
    fun tryGoBack(): Boolean {
        // If we manually tapped cross, we shouldn't navigate back.
        skipNextCardBack = true

        if ((webView?.childCount ?: 0) > 1) {
            webView?.removeViewAt(1)
            return true
        }

        if (webView?.canNavigateBack == true) {
            onPreviousRequested()
            return true
        }

        return false
    }

    /**
     * Removes the card like a cross tap does, but does not reset sharedCardRef.
     */
    fun requestClose() {
        delegate?.get()?.onCardRemoved(this)
    }

    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        val webView = webView ?: return

        // Html.fromHtml turns the page title's markup and entities into plain text. A null title
        // leaves the text null.
        after(1.3f) {
            titleText.text = webView.title?.let { Html.fromHtml(it, 0).toString() } ?: webView.title
        }

        progressIndicator.setArrowStates(webView.canNavigateBack, webView.canNavigateForward)
    }

    /**
     * Only profiling requests are handled; every other message type is ignored.
     */
    final override fun onData(type: JsMessageType, data: ByteArray) {
        when (type) {
            JsMessageType.ThreatMatrixInitiateProfiling -> {
                val json = String(data, Charsets.UTF_8)
                // An empty payload does nothing. A payload that fails to decode is logged, and the
                // method returns before any profiling starts.
                if (json.isNotEmpty()) {
                    val payload = try {
                        JsonUtil.fromString(json, ThreatMatrixPayload::class.java)
                    } catch (e: Exception) {
                        GlobalState.getLogger().log(
                            "Failed to decode ThreatMatrixPayload",
                            LogLevel.ERROR,
                            mapOf("Error" to (e.message ?: ""))
                        )
                        null
                    } ?: return

                    // Location services stay off. The org id, fingerprint server and session id
                    // all come from the page's payload.
                    val config = TMXConfig()
                        .setOrgId(payload.orgId)
                        .setFPServer(payload.endpoint)
                        .setRegisterForLocationServices(false)
                        .setContext(context)
                    val options = TMXProfilingOptions()
                        .setSessionID(payload.sessionId)
                        .setTMXBehavioSecRunningActivity(App.currentActivity)
                    TMXProfiling.getInstance().init(config)
                    TMXProfiling.getInstance().profile(options) { result ->
                        if (result?.status != TMXStatusCode.TMX_OK) {
                            GlobalState.getLogger().log(
                                "Error running threat metrix check",
                                LogLevel.ERROR,
                                mapOf(
                                    "Status code" to (result?.status?.name ?: ""),
                                    "Session ID" to (result?.sessionID ?: ""),
                                    "Version" to TMXProfiling.getInstance().version()
                                )
                            )
                        } else {
                            GlobalState.getLogger().log(
                                "Threat Matrix Finished",
                                LogLevel.INFO,
                                mapOf(
                                    "Status code" to (result.status?.name ?: ""),
                                    "Session ID" to (result.sessionID ?: ""),
                                    "Version" to TMXProfiling.getInstance().version()
                                ),
                                entryType = LogCategory.GENERAL_ENTRY
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onWebViewAttached(webView: BridgedWebView) {
        val currentTab = AppNavigationManager.instance.currentTab

        // Forget the cached card for any card stack that still points at this card.
        webViewsByContext
            .entries
            .filter { it.value == this }
            .forEach { (key, _) -> webViewsByContext.remove(key) }

        // The top popup is captured before it may be dismissed, so the same reality-check view can
        // be re-added after the page is told to show its own reality check.
        val prevPopup = PopupManager.getTopPopup()

        if (PopupManager.hasPopups() && prevPopup is MembersRealityCheckView) {
            PopupManager.dismissLastPopup()
        }

        if (prevPopup is MembersRealityCheckView) {
            if (prevPopup is MembersRealityCheckView) {
                webView.evaluateJavaScript(
                    "${NativeCallbacks.nameOf(NativeAppCallback.ShowMembersRealityCheck)}()"
                )
            }

            PopupManager.addPopup(prevPopup)

            // Marks the current tab's reality check as not visible in the shared visibility map.
            ActivityLimitManager.getInstance().getVisibilityMap()[currentTab] = false
        }

        // When the map has more than one entry, the current tab's entry is cleared if it is true.
        if (ActivityLimitManager.getInstance().getVisibilityMap().size > 1) {
            if (ActivityLimitManager.getInstance().getVisibilityMap()[currentTab] == true) {
                ActivityLimitManager.getInstance().getVisibilityMap().put(currentTab, false)
            }
        }

        // Stops the card from receiving this web view's callbacks and new intents.
        webView.removeDelegate(this)

        MainActivity.removeIntentListener(this)
    }

    override fun onFinishLoad() {
        val webView = webView ?: return

        progressIndicator.setArrowStates(webView.canNavigateBack, webView.canNavigateForward)

        // On a "/members" page with history, the card stack steps back automatically unless
        // tryGoBack asked to skip it. The flag is cleared afterwards.
        if (!skipNextCardBack && webView.currentURL.contains("/members") && webView.canNavigateBack) {
            cardstack?.navigate(CardStack.NavigationDirection.WebviewCardBack)
        }
        skipNextCardBack = false

        // Runs onChildrenUpdate again so the title and cross are resized after the load.
        onChildrenUpdate()

        after(0.3f) {
            titleText.text = webView.title?.let { Html.fromHtml(it, 0).toString() } ?: webView.title
        }
    }

    /**
     * Unlocks navigation, which shows the cross again, and links the footer to the web view again.
     * The page reloads unless preventReplay is set. Each reset starts a new timer that clears
     * preventReplay after a delay of 15.
     */
    override fun onCardReset() {
        lockNavigation = false
        footer.delegate = webView as NavigatableWebView
        if (!preventReplay) {
            webView?.reload()
        }
        after(15f) {
            preventReplay = false
        }
    }

    final override fun onSuspendChanged(newIsSuspended: Boolean) {}

    /**
     * Removes the UiState observers registered for this card and its screenshot, then the message
     * handlers, and then destroys the web view.
     */
    override fun onDestroy() {
        UiState.unregisterObserver(this)
        screenshot?.let { UiState.unregisterObserver(it as NestLeveler) }
        val webView = webView ?: return
        webView.unregisterMessageHandler(JsMessageType.Members)
        webView.unregisterMessageHandler(JsMessageType.Extra)
        webView.destroy()
        super.onDetachedFromWindow()
    }

    val allowsSuspension: Boolean
        get() = false

    override fun onPageRatio(ratio: Float) {}

    /**
     * Renders the card into a bitmap and wraps it in a view the same size as that bitmap.
     */
    final override fun createBackground(context: Context): ComponentView {
        val handler = ComponentView(context)
        val out = renderToBitmap()

        val bitmapImageView = BitmapImageView.fromBitmap(out, context)
        bitmapImageView.pool = true
        handler.addChild(bitmapImageView)
        handler.setWidth(bitmapImageView.width)
        handler.setHeight(bitmapImageView.height)
        return handler
    }

    override fun setY(y: Float) {
        // Cards other than full web view offer cards may not move above the slide state's limit.
        if (getIsFullWebviewCard() || (y >= slideState.measureOnUi())) {
            // For example, if measureOnUi() returns 100, setY(80) is ignored and the card stays
            // where it was, while setY(120) moves it.
            super.setY(y)
        }
    }

    /**
     * A 45 by 45 transparent view that draws two 1-unit lines: one from (17,17) to (29,29) and one
     * from (17,29) to (29,17). Together they form a 12-unit X centred at (23,23).
     */
    class CardCross(context: Context) : ComponentView(context) {
        var crossColor: Color2 = ThemePresets.PresetSlateGrey0
            set(value) {
                if (field == value) {
                    return
                }

                field = value
                markGraphicsInvalidated()
            }

        private val first = Point2(17f, 17f)
        private val second = Point2(29f, 29f)
        private val third = Point2(17f, 29f)
        private val fourth = Point2(29f, 17f)

        override fun onFirstAttach() {
            setWidth(45f)
            setHeight(45f)
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, out: ShapeCanvas) {
            out.drawStrokeLine(crossColor, 1f, first, second)
            out.drawStrokeLine(crossColor, 1f, third, fourth)
        }
    }

    final override fun onNewIntent(intent: Intent) {
        super<IntentListener>.onNewIntent(intent)
    }

    /**
     * When true, onCardReset skips the reload. It is cleared after the delay started by each
     * reset.
     */
    internal var preventReplay: Boolean = false
}
