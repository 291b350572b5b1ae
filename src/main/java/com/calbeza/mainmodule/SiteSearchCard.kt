/*
 * Hosts a bridged web view that shows search pages, with a native search bar above it and a native
 * results view laid over it, both supplied by a SearchController. Text from the search bar goes
 * through performSearch, which encodes it and loads a "/AX/K%5E…/" hash. The page answers through
 * onMessage, whose PageRenderEnd case turns web interaction back on. The height setter and
 * onChildrenUpdate keep the web view at the card height minus the search bar height whenever the
 * bar is visible. The bar is visible only while the current URL contains foundationPageData.
 * defaultWebViewHandlersInstaller must be assigned before the first onWebViewAttached call.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.WebViewCard
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.sitesearchmodule.SearchCallback
import com.calbeza.sitesearchmodule.SearchController
import com.calbeza.sitesearchmodule.SiteSearchConfig
import com.calbeza.lateralswitcher.LateralSwitcher2
import app.launcher.LoginModuleHook
import app.theme.ThemePresets

/**
 * The card acts as the search module's SearchCallback, as a listener on its own web view and on
 * the activity-limit manager, and as the receiver of tab-height and page-data events.
 */
class SiteSearchCard(
    context: Context,
    private val searchViewDelegate: PageCallback
) : InjectableAnchorView(context),
    WebBridgeListener,
    TabHeightListener,
    SearchCallback,
    PageDataListener2 {

    /**
     * Set by onWebViewAttached and cleared by onWebViewDetached; every use is null-safe, so
     * searches and layout before attach do nothing.
     */
    private var attachedWebView: BridgedWebView? = null

    /**
     * lateinit: the first onWebViewAttached reads it, and it throws there if nothing has assigned
     * it.
     */
    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller

    /**
     * Makes handler registration, the initial "/AX/" load and delegate wiring happen once, even if
     * the web view is attached again.
     */
    private var handlersInstalled: Boolean = false

    /**
     * The first access also creates siteSearchModule lazily, because the bar comes from that
     * module.
     */
    private val searchHeader: ComponentView by lazy { getSiteSearchHeaderFromModule(this) }

    /**
     * Replaced with a fresh view from the module on each attachSiteSearchView call.
     */
    private var siteSearchView: LayoutView? = null
    private var insetTopHeight: Float = 0F

    private val siteSearchUnavailable: ComponentView by lazy { getSiteSearchResultsViewImpl(this) }

    /**
     * The card passes itself as the callback, so search edits and cancels come back to
     * onSearchChanged, onSearchSubmitted, onCancel and onClear.
     */
    private val siteSearchModule: SearchController by lazy { createSiteSearchModule(context, this) }

    private fun getSiteSearchResultsViewImpl(card: SiteSearchCard): ComponentView {
        return card.siteSearchModule.getSharedProvider()
    }

    private fun createSiteSearchModule(context: Context, card: SiteSearchCard): SearchController {
        return SearchController(context, card)
    }

    /**
     * Installed as the foundation's postLayout so that each layout pass copies the card height
     * back onto the foundation.
     */
    private fun syncFoundationHeight(card: SiteSearchCard) {
        card.foundation.height = card.height
    }

    /**
     * Used as a case-insensitive prefix by resetToFoundation and as a substring by
     * updateVisibility.
     */
    override var foundationPageData = "/AX/"

    override var contentName: String = "Search"

    /**
     * Holds the already encoded query, so loadSearchQuery can reload it without encoding it again.
     */
    private var searchQuery = ""
    /**
     * Set by performSearch and cleared by the next PageRenderEnd, so interaction is re-enabled
     * only for renders that follow a search.
     */
    private var searchPending = false
    private var pendingHeaderLayout: Boolean = false

    /**
     * Starts true; onShown sets it false, which makes the next resetToFoundation(completion) call
     * stop early once and then set it back to true.
     */
    private var skipCompletion: Boolean = true

    private fun applyInsetTop(it: ViewportMetrics) {
        setInsetTopHeight(it.insetTop)
    }

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun onPageReady() {}

    /**
     * Only "/AX/K" paths navigate: "#" is removed, then "/" becomes "#", so "/AX/K^foo/" becomes
     * "#AX#K^foo#".
     */
    override fun onPageData(pageData: String) {
        if (pageData.startsWith("/AX/K")) {
            AppNavigationManager.navigateTo(pageData.replace("#", "").replace("/", "#"))
        }
    }

    // The value is ignored: the view is hidden for the whole animation.
    private fun hideDuringAnimation(card: SiteSearchCard, value: Float) {
        card.siteSearchView?.alpha = 0.0F
    }

    private fun getFullAlpha(): Float {
        return 1.0F
    }

    private fun getZeroAlpha(): Float {
        return 0.0F
    }

    private fun enableWebInteraction(card: SiteSearchCard) {
        card.attachedWebView?.userInteractionEnabled = true
        card.siteSearchView?.onLayoutPass()
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        super.onFlashVarsParsed(flashVars)
        updateVisibility()
    }

    override fun onMessage(
        type: JsMessageType,
        message: String
    ) {
        when (type) {
            JsMessageType.PageRenderEnd -> {
                if (searchPending) {
                    attachedWebView?.userInteractionEnabled = true
                    siteSearchView?.onLayoutPass()
                    searchPending = false
                }
                // These values are pushed into the page on every render, so a reload always gets
                // the current user's status and platform id.
                webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.SetCCRMOfferStatus) + "(${GlobalState.user().ccrmOfferStatus})")
                webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.SetPlatformID) + "(${GlobalState.user().platformId})")

                GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
            }

            JsMessageType.SiteSearchNavigateToSports -> {
                // The page sends hash-style paths, for example "#a#b^c" becomes "/a/b%5Ec" before
                // it reaches the delegate.
                val normalisedHash: String = message
                    .replace("#", "/")
                    .replace("^", "%5E")
                searchViewDelegate.onPageLoaded(normalisedHash)
            }

            JsMessageType.NavigateToCasinoTab -> {
                searchViewDelegate.onPageError(message)
            }

            JsMessageType.LaunchEmbeddedGame -> {
                searchViewDelegate.openLaunchUrl(message)
            }

            JsMessageType.LaunchNativeLogin ->{
                LoginModuleHook.getInstance().showLoginOverlay()
            }

            JsMessageType.LaunchNativeMembersMenu -> {
                showMembersMenu()
            }

            JsMessageType.ResetToFoundationURL -> {
                resetToFoundation()
            }

            JsMessageType.GetActiveTab -> {
                webView.invokeJsMethod(NativeAppCallback.SendActiveTab, contentName)
            }

            JsMessageType.RacingSelectionsUpdated -> {
                // Items made only of digits become sizes and items made only of letters become
                // ids; mixed or empty items are dropped. For example, "3,5,au" gives sizes [3, 5],
                // ausSelected true and loadEvents false. An empty message yields two empty
                // lists.
                val elements = message.split(",")
                var sizes: List<String> = ArrayList()
                var ids: List<String> = ArrayList()
                for (element in elements) {
                    if (Regex("\\d+").matches(element)){
                        sizes += element
                    }
                }
                for (element in elements) {
                    if (Regex("[a-zA-Z]+").matches(element)){
                        ids += element
                    }
                }
                // The matches are exact and case-sensitive, so "AU" or "rows" leave both flags
                // false.
                val ausSelected = ids.indexOf("au") > -1
                val loadEvents = ids.indexOf("row") > -1
                racingSelections = RacingSelections(sizes, ausSelected, loadEvents)
            }
            JsMessageType.AnimateGoingForward -> {
                animateForward()
            }
            JsMessageType.AnimateGoingBackward -> {
                animateBackward()
            }
            else -> Unit
        }
    }

    /**
     * Passes layout to the unavailable view, then swaps in a fresh native results view over the
     * web page.
     */
    override fun onCancel() {
        siteSearchUnavailable.onLayoutPass()
        attachSiteSearchView()
    }

    override fun onPageReload() {
    }

    override fun onUrlChanged(
        url: String,
        previousUrl: String
    ) {
        handleUrlChange(url, previousUrl)

        // A URL containing "+OC;" makes the module save the current search term before visibility
        // is recalculated.
        if (url.contains("+OC;")) {
            siteSearchModule.saveSearchTerm()
        }
        updateVisibility()
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        webView.removeDelegate(this)
        this.attachedWebView = null
    }

    override fun onWebViewPause() {

    }

    /**
     * With web search off, both text callbacks are ignored and no page load is started.
     */
    override fun onSearchChanged(search: String) {
        if (!SiteSearchConfig.webEnabled) {
            return
        }
        performSearch(search)
    }

    override fun onSearchSubmitted(search: String) {
        if (!SiteSearchConfig.webEnabled) {
            return
        }
        performSearch(search)
    }

    override fun onFinishLoad() {

    }

    override fun onClear() {
        siteSearchView?.onLayoutPass()

        attachSiteSearchView()
    }

    override fun onWebViewClose() {

    }

    /**
     * The bar is added to the foundation before the results view is attached, so
     * attachSiteSearchView can use the bar height to place it.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()
        updateVisibility()

        // Track the top inset of the viewport
        UiState.registerObserver(this) { applyInsetTop(it) }

        foundation.addChild(searchHeader)

        attachSiteSearchView()
    }

    /**
     * The unavailable view takes the full card height but is kept out of layout, so it overlays
     * without moving the web view.
     */
    override fun onOpen() {
        if (!SiteSearchConfig.webEnabled) {
            return
        }

        siteSearchUnavailable.height = height
        siteSearchUnavailable.percentWidth = ScreenMetrics.fullWidthPercent()
        siteSearchUnavailable.includeInLayout = false
        addChild(siteSearchUnavailable)
    }

    override fun onClose() {
        if (!SiteSearchConfig.webEnabled) {
            return
        }

        // The results view is attached again only when it has no parent, which avoids adding it
        // twice.
        if (siteSearchView?.parent != null) {
            return
        } else {
            attachSiteSearchView()
        }
    }

    override fun onWebViewAttached(webView: WebFooterView) {
        this.attachedWebView = webView

        // The vertical stack calls layoutViews after each pass, so the web view's y follows the
        // bar's visibility.
        foundationLayout = withAfterCallback(verticalStack()) { layoutViews() }

        updateVisibility()
        webView.percentWidth = ScreenMetrics.fullWidthPercent()
        webView.height = height

        if (webView.superview != null) {
            webView.onLayoutPass()
        }

        webView.backgroundColor = ThemePresets.PresetWhite
        foundation.addChild(webView)

        webView.addDelegate(this)

        webView.suspended = false
        // The web view is the only sliding item for card transitions.
        slidingItems = arrayOf<ComponentView>(webView)
        requestChildUpdate()

        foundation.markLayoutPending()

        if (!handlersInstalled) {
            handlersInstalled = true
            defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)
            webView.registerMessageHandler(SchemeCheckBridge(webView), JsMessageType.SiteSearchIsSchemeSupported)
            LateralSwitcher2.registerHeaderConfig(webView)
            webView.loadHash("/AX/")

            webView.addDelegate(ActivityLimitManager.getInstance())

            ActivityLimitManager.getInstance().addDelegate(this)
            // After each reload, the user's numeric odds type is pushed into the page.
            webView.addDelegate(object : WebBridgeListener { override fun onReloadComplete() {
                webView.evaluateJavaScript("Locator.user.setOddsTypeId(${GlobalState.user().oddsType.getNumericValue()})")
            } })
        }
    }

    /**
     * Example: height 800 with a visible 56-high bar gives the web view 744; a hidden bar gives
     * 800.
     */
    override var height: Float
        get() = super.height
        set(value) {
            if (super.height == value) {
                return
            }

            super.height = value

            foundation.height = height
            foundation.postLayout = { syncFoundationHeight(this) }
            var headerHeight: Float = searchHeader.height
            // A bar that has not been measured yet counts as absent: the web view takes the full
            // height, and the child update is skipped.
            if (headerHeight == 0.0F) {
                attachedWebView?.height = height
                return
            }
            if (!searchHeader.visible) {
                headerHeight = 0.0F
            }
            attachedWebView?.height = height - headerHeight
            requestChildUpdate()
        }

    /**
     * The super call still runs, but the card always returns false.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    /**
     * Checks in order: ignore during replay, then close an open top card, then refresh the search
     * if the page is already at the top, and otherwise scroll to the top.
     */
    override fun onTabBarTapped() {
        if (this.replaying) {
            return
        }

        if (closeTopCard()) {
            ActionEvents.log(UserEvent.CloseCardByTappingTabBar)
            return
        }

        if (attachedWebView?.scrollIsAtTop == true) {
            siteSearchModule.refreshSearchView()
        } else {
            attachedWebView?.scroll(0)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The results view always subtracts the bar height, while the web view below subtracts it
        // only when the bar is visible.
        siteSearchView?.height = this.height - searchHeader.height

        searchHeader.percentWidth = ScreenMetrics.fullWidthPercent()

        attachedWebView?.height = this.height - (if (searchHeader.visible) searchHeader.height else 0f)

        // Position site search view
        siteSearchView?.y = searchHeader.height

    }

    /**
     * Passes the full card height to the module and rebuilds the stack so that the web view is
     * placed again after the bar changes size.
     */
    override fun onHeightChanged(headerHeight: Float) {
        siteSearchModule.onSearchSubmittedHeight(this.height)

        foundationLayout = withAfterCallback(verticalStack()) { layoutViews() }
        requestChildUpdate()
    }

    override fun handleBackPressed(): Boolean {
        // Visibility and positions are recalculated after the super handling, because a back
        // navigation can change the URL.
        val result = super.handleBackPressed()

        updateVisibility()
        layoutViews()

        return result
    }

    /**
     * Only acts when a WebViewCard is on top; it closes one card now and whatever is on top again
     * 0.5 seconds later.
     */
    fun dismissOverlayCard() {
        if (topCard is WebViewCard) {
            closeTopCard()
            after(0.5f) { closeTopCard() }
        }
    }

    override fun onShown() {
        requestChildUpdate()
        super.onShown()
        if (pendingHeaderLayout) {
            foundationLayout = verticalStack(topMargin = searchHeader.height)
            pendingHeaderLayout = false
        }

        // Sends the sports tab classification to the page, or "1" when there is none.
        webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.SiteSearchClassification) + "(${
            AppNavigationManager.instance.getClassificationFor(
                NavigationTab.SPORTS) ?: "1"})")

        // While attached, only the native search refreshes; otherwise the page goes back to the
        // foundation, completion skipping is armed, the top card closes and the last query
        // reloads.
        if (superview != null) {
            if (SiteSearchConfig.webEnabled) {
                siteSearchModule.refreshSearchView()
            }
        } else {
            resetToFoundation()
            skipCompletion = false
            closeTopCard()
            loadSearchQuery()
        }
    }

    override fun onHidden() {
        super.onHidden()
        siteSearchModule.onDestroy()
    }

    /**
     * With no parent, all cards are cleared; with a top card, that card closes and the scroll to
     * the top waits 0.35 seconds, and the refresh and completion are skipped.
     */
    override fun resetToFoundation(completion: () -> Unit) {
        if (parent == null) {
            clearAllCards()
        } else if (topCard != null) {
            closeTopCard()
            after(0.35f) { webView.scroll(0) }
            return
        }

        webView.scroll(0)
        if (!this.skipCompletion) {
            this.skipCompletion = true
            return
        }

        siteSearchModule.refreshSearchView()

        completion.invoke()
    }

    override fun resetToFoundation() {
        // Already on the foundation page: only the cards are cleared and the page scrolls to the
        // top, with no reload or backward animation.
        if (webView.currentURL.startsWith(foundationPageData, ignoreCase = true)) {
            clearAllCards()

            webView.scroll(0)
            updateVisibility()

            return
        }

        clearAllCards()
        animateBackward()
        super.resetToFoundation()
        // The page is reloaded at "/AX/" after the super reset, and then the bar visibility is
        // recalculated from the new URL.
        webView.loadHash("/AX/")
        updateVisibility()
    }

    override fun runScriptWithArgument(callback: String) {
        // A suspended web view gets neither the script nor the fade.
        if (webView.suspended) {

            return
        }
        super.runScriptWithArgument(callback)
        // Tweens from 1 to 0 over 0.2 seconds while keeping the results view at alpha 0, then
        // makes the web view interactive again.
        createTween({ hideDuringAnimation(this, it) }, { getFullAlpha() }, { getZeroAlpha() }, 0.2f).onComplete {
            enableWebInteraction(this)
        }
    }

    private fun loadSearchQuery() {
        // Does not set searchPending, so the following PageRenderEnd does not re-enable
        // interaction.
        attachedWebView?.loadHash("/AX/K%5E" + searchQuery + "/")
    }

    private fun layoutViews() {
        // Without a web view there is nothing to place, so the bar is left where it is.
        attachedWebView ?: return

        // Place the web view below the search header when it is shown
        if (searchHeader.visible) {
            attachedWebView?.y = searchHeader.height
        } else {
            attachedWebView?.y = 0f
        }
        searchHeader.y = 0f
    }

    fun performSearch(text: String) {
        // Trims, removes U+FFFC object replacement characters and percent-encodes "%", spaces, "/"
        // and "#", e.g. "  foo bar " becomes "foo%20bar".
        val update: String = text.trim()
            .replace("\ufffc", "")
            .replace("%", "%25")
            .replace(" ", "%20")
            .replace("/", "%2F")
            .replace("#", "%23")

        // Marked before the load so that the PageRenderEnd of this page sees the flag.
        searchPending = true
        searchQuery = update

        // Load the query URL
        attachedWebView?.loadHash("/AX/K%5E" + update + "/")
    }

    private fun attachSiteSearchView() {
        if (!SiteSearchConfig.webEnabled) {
            return
        }

        // The page is scrolled to the top before the native view covers it.
        attachedWebView?.scroll(0)

        // The previous results view gets a layout pass before it is replaced by the one the module
        // resolves.
        siteSearchView?.onLayoutPass()

        // Get the native site search view from the site search module
        val siteSearchModuleBase = siteSearchModule
        siteSearchView = siteSearchModuleBase.resolveResultsView()

        siteSearchView?.let { nativeView ->
            // Add the native view using addChild with updated layout
            attachedWebView?.userInteractionEnabled = false

            nativeView.percentWidth = ScreenMetrics.fullWidthPercent()
            nativeView.includeInLayout = false
            nativeView.y = searchHeader.height

            // After each layout, the view's height is set again to the card height minus the bar
            // height.
            nativeView.postLayout = { siteSearchView?.height = height - searchHeader.height }

            addChild(nativeView)
        }
    }

    /**
     * Both branches mark the foundation for layout and request a child update, so the web view's
     * height and y follow the new bar visibility.
     */
    private fun updateVisibility() {
        if (!SiteSearchConfig.webEnabled) {
            searchHeader.visible = false

            foundation.markLayoutPending()
            requestChildUpdate()
        } else {
            searchHeader.visible = webView.currentURL.contains(foundationPageData, ignoreCase = true)

            foundation.markLayoutPending()
            requestChildUpdate()
        }
    }

    private fun setInsetTopHeight(value: Float) {
        // Layout is requested only when the inset really changes, which avoids extra passes on
        // repeated viewport updates.
        if (insetTopHeight != value) {
            insetTopHeight = value

            searchHeader.requestChildUpdate()

            requestChildUpdate()
        }
    }

    private fun getSiteSearchHeaderFromModule(card: SiteSearchCard): ComponentView {
        return card.siteSearchModule.getSearchBarView()
    }
}
